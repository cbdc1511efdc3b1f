/*
 * Carries a caller-chosen endpoint path with query and form parameters added one pair at a time,
 * and always reports itself as cachable. Pairs keep their insertion order, and repeated keys stay
 * as separate entries.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GenericRequestModel implements APIModel {

    private String action;
    private List<NameValuePair> postData;
    private List<NameValuePair> getData;

    public GenericRequestModel(String action) {
        this.action = action;
        this.postData = new ArrayList<>();
        this.getData = new ArrayList<>();
    }

    @Override
    public String getActionUrl() {
        return action;
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        // Hands out the live list, not a copy, so later addGetData calls change what the caller
        // holds.
        return getData;
    }

    @Override
    public List<NameValuePair> getPostData() {
        return postData;
    }

    @Override
    public boolean isCachable() {
        return true;
    }

    public void addPostData(String key, String value) {
        postData.add(new BasicNameValuePair(key, value));
    }

    public void addGetData(String key, String value) {
        getData.add(new BasicNameValuePair(key, value));
    }
}
