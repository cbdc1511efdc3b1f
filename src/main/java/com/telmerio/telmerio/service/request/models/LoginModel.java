/*
 * Carries a user's email and password as the form body of a login request, which is never reported
 * as cachable. getPostData does not call isValid, so callers decide whether to post a model that
 * fails validation.
 */
package com.telmerio.telmerio.service.request.models;

import android.text.TextUtils;

import com.telmerio.telmerio.helpers.ValidationHelpers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginModel implements APIModel {

    private static final String POST_PARAMS_EMAIL = "email";
    private static final String POST_PARAMS_PASSWORD = "password";

    public String email;
    public String password;

    public LoginModel() {

    }

    public LoginModel(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Fails on a null or empty email or password before checking the email's format, so the format
     * check only ever sees non-empty text.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return false;
        }

        if (!ValidationHelpers.isValidEmail(email)) {
            return false;
        }

        return true;
    }

    @Override
    public final String getActionUrl() {
        return "login.json";
    }

    @Override
    public List<NameValuePair> getQueryStringData() {
        return new ArrayList<>();
    }

    @Override
    public List<NameValuePair> getPostData() {
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair(POST_PARAMS_EMAIL, email));
        postData.add(new BasicNameValuePair(POST_PARAMS_PASSWORD, password));

        return postData;
    }

    @Override
    public boolean isCachable() {
        return false;
    }
}
