package com.tortatix.sdk.core.cs.message;

public final class SessionInfo {
      private String auth;
      private String domain;
      /**
       * False until setConnected(true).
       */
      private boolean connected;
      private String jid;
      private String nickName;
      private String img;
      /**
       * Starts at 0 until setStatus is called.
       */
      private int status = 0;
      
      /**
       * @return the nickName
       */
      public final String getNickName() {
            return nickName;
      }
      
      /**
       * @param status
       *            the status to set
       */
      public final void setStatus(int status) {
            this.status = status;
      }
      
      /**
       * @param nickName
       *            the nickName to set
       */
      public final void setNickName(String nickName) {
            this.nickName = nickName;
      }
      
      /**
       * @param connected
       *            the connected to set
       */
      public final void setConnected(boolean connected) {
            this.connected = connected;
      }
      
      /**
       * @return the jid
       */
      public final String getJid() {
            return jid;
      }
      
      /**
       * @param jid
       *            the jid to set
       */
      public final void setJid(String jid) {
            this.jid = jid;
      }
      
      /**
       * @return the domain
       */
      public final String getDomain() {
            return domain;
      }
      
      /**
       * @param domain
       *            the domain to set
       */
      public final void setDomain(String domain) {
            this.domain = domain;
      }
      
      /**
       * @return the img
       */
      public final String getImg() {
            return img;
      }
      
      /**
       * @param img
       *            the img to set
       */
      public final void setImg(String img) {
            this.img = img;
      }
      
      /**
       * @return the auth
       */
      public final String getAuth() {
            return auth;
      }
      
      /**
       * @param auth
       *            the auth to set
       */
      public final void setAuth(String auth) {
            this.auth = auth;
      }
      
      /**
       * @return the connected
       */
      public final boolean isConnected() {
            return connected;
      }
      
      /**
       * @return the status
       */
      public final int getStatus() {
            return status;
      }
      
}
