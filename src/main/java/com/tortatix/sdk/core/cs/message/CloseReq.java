/*
 * Request body with no fields beyond those it inherits from CommReq.
 */
package com.tortatix.sdk.core.cs.message;

import com.tortatix.sdk.core.bean.CommReq;

public class CloseReq extends CommReq {
      
}
