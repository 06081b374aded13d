/*
 * Write-only request body carrying nickname, jid, domain, port, work order id, image, auth value
 * and timestamp. Each field has a setter and no getter, so values leave the object only through
 * Gson serialization of the @Expose fields.
 */
package com.tortatix.sdk.core.cs.message;

import com.google.gson.annotations.Expose;
import com.tortatix.sdk.core.bean.CommReq;

public class ConnectReq extends CommReq {
      
      @Expose
      private String nickName;
      
      @Expose
      private String jid;
      
      @Expose
      private String domain;
      
      @Expose
      private int port;
      
      /**
       * This field is a String here, while QueueResp.CompleteInfo exposes workOrderId as an int,
       * so copying between them needs a conversion.
       */
      @Expose
      private String workOrderId;
      
      @Expose
      private String img;
      
      @Expose
      private String auth;
      
      @Expose
      private long timeStamp;
      
      public final void setPort(int port) {
            this.port = port;
      }
      
      public final void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
      }
      
      public final void setNickName(String nickName) {
            this.nickName = nickName;
      }
      
      public final void setJid(String jid) {
            this.jid = jid;
      }
      
      public final void setDomain(String domain) {
            this.domain = domain;
      }
      
      public final void setWorkOrderId(String workOrderId) {
            this.workOrderId = workOrderId;
      }
      
      public final void setImg(String img) {
            this.img = img;
      }
      
      public final void setAuth(String auth) {
            this.auth = auth;
      }
}
