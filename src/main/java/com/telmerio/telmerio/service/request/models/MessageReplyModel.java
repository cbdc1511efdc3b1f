/*
 * Posts a reply to an existing conversation, sending the conversation id as text alongside the
 * message body. It returns null for query data and is not cachable.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageReplyModel implements APIModel {

    private int conversationId;
    private String message;

    public MessageReplyModel(int conversationId, String message) {
        this.conversationId = conversationId;
        this.message = message;
    }

    @Override
    public String getActionUrl() {
        return "messages/reply.json";
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        return null;
    }

    @Override
    public List<NameValuePair> getPostData() {
        List<NameValuePair> postData = new ArrayList<>();
        // The int id becomes its decimal string, so conversation 12 is posted as
        // conversation_id=12.
        postData.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        postData.add(new BasicNameValuePair("message", message));
        return postData;
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
