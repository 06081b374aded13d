/*
 * Response holding a titled list of FAQ entries, each an id plus content text, filled by Gson from
 * the @Expose fields.
 */
package com.tortatix.sdk.core.cs.message;

import com.google.gson.annotations.Expose;
import com.tortatix.sdk.core.bean.CommResp;

import java.util.ArrayList;

public class FaqListResp extends CommResp {
      
      @Expose
      private String title;
      @Expose
      private ArrayList<FaqItem> items;
      
      /**
       * @return the title
       */
      public final String getTitle() {
            return title;
      }
      
      /**
       * @return the items
       */
      public final ArrayList<FaqItem> getItems() {
            // Returns the held list itself, so a caller's changes show in this response. It is
            // null when the JSON had no items.
            return items;
      }
      
      public static final class FaqItem {
            @Expose
            private int id;
            @Expose
            private String content;
            
            /**
             * @return the id
             */
            public final int getId() {
                  // This is 0 when the JSON lacks an id.
                  return id;
            }
            
            /**
             * @param content
             *            the content to set
             */
            public final void setContent(String content) {
                  this.content = content;
            }
            
            /**
             * Marks the entry with id -1 and leaves its content unchanged.
             */
            public final void reset() {
                  id = -1;
            }
            
            /**
             * @return the content
             */
            public final String getContent() {
                  return content;
            }
            
      }
      
}
