/*
 * Decodes a conversation view: "data" is an object holding the Conversation and its Message list.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Conversation;
import com.telmerio.telmerio.models.Message;

import java.util.List;

public class MessagesConversationDetail extends BaseModel {

    @SerializedName("data")
    public Data data;

    public class Data {

        /**
         * These unannotated fields map by name to the "conversation" and "messages" keys.
         */
        public Conversation conversation;

        public List<Message> messages;
    }
}
