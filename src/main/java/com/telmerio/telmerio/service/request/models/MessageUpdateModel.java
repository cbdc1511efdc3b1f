/*
 * Applies one action, either delete, mark read or mark unread, to a batch of conversations. The
 * mode picks the endpoint path and the ids go in the form body, so the same id list can be sent
 * under any of the three actions.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageUpdateModel implements APIModel {

    private List<Integer> conversationIds;

    public enum Mode {
        DELETE,
        MARK_READ,
        MARK_UNREAD
    }

    private Mode mode;

    public MessageUpdateModel(List<Integer> conversationIds, Mode mode) {
        this.conversationIds = conversationIds;
        this.mode = mode;
    }

    @Override
    public String getActionUrl() {
        switch (mode) {
            case DELETE:
                return "messages/delete.json";
            case MARK_READ:
                return "messages/read.json";
            case MARK_UNREAD:
                return "messages/unread.json";
        }
        // Reached only when no case matches. Each of the three modes returns above, and a null
        // mode throws at the switch before getting here.
        return "";
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        return null;
    }

    @Override
    public List<NameValuePair> getPostData() {
        List<NameValuePair> items = new ArrayList<>();
        for (Integer i : conversationIds) {
            items.add(new BasicNameValuePair("conversations[]", i.toString()));
        }
        return items;
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
