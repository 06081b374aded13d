package com.tortatix.sdk.core.cs.message;

public final class SessionInfo {
      private String content;
      private String date;
      /**
       * False until setFromUser(true).
       */
      private boolean fromUser;
      private String customerName;
      private String servicerName;
      private String time;
      /**
       * Starts at 0 until setType is called.
       */
      private int type = 0;
      
      /**
       * @return the servicerName
       */
      public final String getServicerName() {
            return servicerName;
      }
      
      /**
       * @param type
       *            the type to set
       */
      public final void setType(int type) {
            this.type = type;
      }
      
      /**
       * @param servicerName
       *            the servicerName to set
       */
      public final void setServicerName(String servicerName) {
            this.servicerName = servicerName;
      }
      
      /**
       * @param fromUser
       *            the fromUser to set
       */
      public final void setFromUser(boolean fromUser) {
            this.fromUser = fromUser;
      }
      
      /**
       * @return the customerName
       */
      public final String getCustomerName() {
            return customerName;
      }
      
      /**
       * @param customerName
       *            the customerName to set
       */
      public final void setCustomerName(String customerName) {
            this.customerName = customerName;
      }
      
      /**
       * @return the date
       */
      public final String getDate() {
            return date;
      }
      
      /**
       * @param date
       *            the date to set
       */
      public final void setDate(String date) {
            this.date = date;
      }
      
      /**
       * @return the time
       */
      public final String getTime() {
            return time;
      }
      
      /**
       * @param time
       *            the time to set
       */
      public final void setTime(String time) {
            this.time = time;
      }
      
      /**
       * @return the content
       */
      public final String getContent() {
            return content;
      }
      
      /**
       * @param content
       *            the content to set
       */
      public final void setContent(String content) {
            this.content = content;
      }
      
      /**
       * @return the fromUser
       */
      public final boolean isFromUser() {
            return fromUser;
      }
      
      /**
       * @return the type
       */
      public final int getType() {
            return type;
      }
      
}
