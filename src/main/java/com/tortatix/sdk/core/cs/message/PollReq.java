/*
 * Request body carrying one sequence number, which stays 0 unless setSeq is called.
 */
package com.tortatix.sdk.core.cs.message;

import com.google.gson.annotations.Expose;
import com.tortatix.sdk.core.bean.CommReq;

public class PollReq extends CommReq {
      
      @Expose
      private int seq;
      
      public final void setSeq(int seq) {
            this.seq = seq;
      }
      
}
