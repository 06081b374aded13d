/*
 * Groups small Gson request and payload beans as static nested classes. The outer class has no
 * members of its own.
 */
package com.tortatix.sdk.core.cs.message;

import com.google.gson.annotations.Expose;
import com.tortatix.sdk.core.bean.CommReq;

public final class ReqBodies {
      
      /**
       * It has no accessors, so serializing it writes errorCode -100. Deserializing keeps -100
       * when the JSON omits errorCode, because Gson runs the implicit no-argument constructor,
       * which applies the initializer.
       */
      public static final class ErrorBean {
            
            @Expose
            private int errorCode = -100;
            
      }
      
      /**
       * Login request with ConnectReq's fields minus auth and timeStamp. The fields are protected
       * so subclasses can read them, and workOrderId is a String, as in ConnectReq.
       */
      public static class LoginReq2 extends CommReq {
            @Expose
            protected String nickName;
            @Expose
            protected String jid;
            @Expose
            protected String domain;
            /**
             * This stays 0 unless setPort is called.
             */
            @Expose
            protected int port;
            @Expose
            protected String workOrderId;
            @Expose
            protected String img;
            
            /**
             * @param port
             *            the port to set
             */
            public final void setPort(int port) {
                  this.port = port;
            }
            
            /**
             * @param nickName
             *            the nickName to set
             */
            public final void setNickName(String nickName) {
                  this.nickName = nickName;
            }
            
            /**
             * @param jid
             *            the jid to set
             */
            public final void setJid(String jid) {
                  this.jid = jid;
            }
            
            /**
             * @param domain
             *            the domain to set
             */
            public final void setDomain(String domain) {
                  this.domain = domain;
            }
            
            /**
             * @param workOrderId
             *            the workOrderId to set
             */
            public final void setWorkOrderId(String workOrderId) {
                  this.workOrderId = workOrderId;
            }
            
            /**
             * @param img
             *            the img to set
             */
            public final void setImg(String img) {
                  this.img = img;
            }
            
      }
      
      /**
       * Name and value strings stay null until set, and under Gson's default handling null fields
       * are left out of the output.
       */
      public static class NameValue {
            
            @Expose
            private String name;
            
            @Expose
            private String value;
            
            /**
             * @param name
             *            the name to set
             */
            public final void setName(String name) {
                  this.name = name;
            }
            
            /**
             * @param value
             *            the value to set
             */
            public final void setValue(String value) {
                  this.value = value;
            }
            
            /**
             * Because it is static, a Counter needs no NameValue instance and shares no state with
             * one. count stays 0 until setCount is called.
             */
            public static class Counter {
                  
                  @Expose
                  private int count;
                  
                  /**
                   * @param count
                   *            the count to set
                   */
                  public final void setCount(int count) {
                        this.count = count;
                  }
                  
            }
            
      }
      
}
