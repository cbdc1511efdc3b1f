/*
 * Searches for message recipients by name. It passes the name and the ids of users already chosen
 * as query parameters, the form body is an empty list, and the request is not cachable.
 */
package com.telmerio.telmerio.service.request.models;

import com.telmerio.telmerio.models.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchRecipientsModel implements APIModel {

    private List<User> existingRecipients;
    private String name;

    public SearchRecipientsModel(String name, List<User> users) {
        this.name = name;
        this.existingRecipients = users;
    }

    @Override
    public String getActionUrl() {
        return "messages/search-recipients";
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        List<NameValuePair> getData = new ArrayList<>();
        getData.add(new BasicNameValuePair("name", name));
        for (User u : existingRecipients) {
            // Users with a negative id are skipped, so the name ann with ids 3 and -1 sends
            // name=ann and a single recipients[]=3.
            if (u.userId >= 0) {
                getData.add(new BasicNameValuePair("recipients[]", String.valueOf(u.userId)));
            }
        }
        return getData;
    }

    @Override
    public List<NameValuePair> getPostData() {
        return new ArrayList<>();
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
