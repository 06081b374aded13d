/*
 * Response carrying an integer status and an unparsed JsonObject content, with nested holders for
 * a hint, an agent name and the same connection fields that ConnectReq sends. Nothing in this
 * class links a status value to a nested type or turns content into one. All fields lack setters,
 * so Gson deserialization is what fills them.
 */
package com.tortatix.sdk.core.cs.message;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.tortatix.sdk.core.bean.CommResp;

public class QueueResp extends CommResp {
      
      @Expose
      private int status;
      /**
       * Kept as raw JSON so its fields can be read whatever their shape. It is null if the
       * response had no content.
       */
      @Expose
      private JsonObject content;
      
      /**
       * @return the status
       */
      public final int getStatus() {
            return status;
      }
      
      /**
       * @return the content
       */
      public final JsonObject getContent() {
            return content;
      }
      
      @Override
      public String toString() {
            // Also prints code and msg inherited from CommResp. The text starts with "QueueReceive
            // [", which is what to search for in logs.
            return "QueueReceive [status=" + status + ", content=" + content + ", code=" + code + ", msg=" + msg + "]";
      }
      
      /**
       * Holds one hint string, read from JSON.
       */
      public static class TipInfo {
            
            @Expose
            private String hint;
            
            /**
             * @return the hint
             */
            public final String getHint() {
                  return hint;
            }
            
      }
      
      /**
       * Holds one agent name, read from JSON.
       */
      public static class AgentInfo {
            
            @Expose
            private String agentName;
            
            /**
             * @return the agentName
             */
            public final String getAgentName() {
                  return agentName;
            }
            
      }
      
      /**
       * Its fields can be copied into ConnectReq one setter at a time, except workOrderId, which
       * needs converting from int to String.
       */
      public static class CompleteInfo {
            
            @Expose
            private String nickName;
            
            @Expose
            private String jid;
            
            @Expose
            private String domain;
            
            @Expose
            private int port;
            
            /**
             * This is 0 if the JSON omits it, and a non-numeric JSON string here makes Gson's
             * parse fail.
             */
            @Expose
            private int workOrderId;
            
            @Expose
            private String img;
            
            @Expose
            private String auth;
            
            @Expose
            private long timeStamp;
            
            /**
             * @return the nickName
             */
            public final String getNickName() {
                  return nickName;
            }
            
            /**
             * @return the jid
             */
            public final String getJid() {
                  return jid;
            }
            
            /**
             * @return the domain
             */
            public final String getDomain() {
                  return domain;
            }
            
            /**
             * @return the port
             */
            public final int getPort() {
                  return port;
            }
            
            /**
             * @return the workOrderId
             */
            public final int getWorkOrderId() {
                  return workOrderId;
            }
            
            /**
             * @return the img
             */
            public final String getImg() {
                  return img;
            }
            
            /**
             * @return the auth
             */
            public final String getAuth() {
                  return auth;
            }
            
            /**
             * @return the timeStamp
             */
            public final long getTimeStamp() {
                  return timeStamp;
            }
            
            @Override
            public String toString() {
                  // Prints every field, auth included, under the prefix "Complete [".
                  return "Complete [nickName=" + nickName + ", jid=" + jid + ", domain=" + domain + ", port=" + port + ", workOrderId="
                          + workOrderId + ", img=" + img + ", auth=" + auth + ", timeStamp=" + timeStamp + "]";
            }
            
      }
      
}
