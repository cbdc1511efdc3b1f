/*
 * Posts a new message with a subject, a body and a list of recipient user ids to the compose
 * endpoint. It returns null for query data and is not cachable.
 */
package com.telmerio.telmerio.service.request.models;

import com.telmerio.telmerio.models.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageComposeModel implements APIModel {

    private List<User> users;
    private String subject;
    private String message;

    public MessageComposeModel(List<User> users, String subject, String message) {
        this.users = users;
        this.subject = subject;
        this.message = message;
    }

    @Override
    public String getActionUrl() {
        return "messages/compose.json";
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        return null;
    }

    @Override
    public List<NameValuePair> getPostData() {
        // Subject and message come first, then one repeated recipients[] pair for each user that
        // is kept.
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("subject", subject));
        postData.add(new BasicNameValuePair("message", message));
        for (User u : users) {
            // Users with a negative id are left out of the recipients: ids 4, -1 and 9 send two
            // recipients[] pairs, 4 and 9.
            if (u.userId >= 0) {
                postData.add(new BasicNameValuePair("recipients[]", String.valueOf(u.userId)));
            }
        }
        return postData;
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
