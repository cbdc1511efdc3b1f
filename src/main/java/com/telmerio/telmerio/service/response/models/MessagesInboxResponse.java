/*
 * Decodes one inbox page: "data" holds the conversations, a flag for the last page and an unread
 * message count.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Conversation;

import java.util.List;

public class MessagesInboxResponse extends BaseModel {

    @SerializedName("data")
    public InboxData data;

    public class InboxData {

        @SerializedName("conversations")
        public List<Conversation> conversations;

        /**
         * Stays false if "is_last_page" is absent, since it is a primitive boolean.
         */
        @SerializedName("is_last_page")
        public boolean isLastPage;

        @SerializedName("unread_messages")
        public int unreadMessages;
    }
}
