/*
 * Response carrying a single token string that has no setter, so it is filled through Gson
 * deserialization.
 */
package com.tortatix.sdk.core.cs.message;

import com.google.gson.annotations.Expose;
import com.tortatix.sdk.core.bean.CommResp;

public class StatusResp extends CommResp {
      
      @Expose
      private String token;
      
      /**
       * @return the token
       */
      public final String getToken() {
            return token;
      }
}
