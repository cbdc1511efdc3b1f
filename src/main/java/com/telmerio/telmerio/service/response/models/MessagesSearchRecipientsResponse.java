/*
 * Decodes recipient search results, turning the "data" array into a list of User objects.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.User;

import java.util.List;

public class MessagesSearchRecipientsResponse extends BaseModel {

    @SerializedName("data")
    public List<User> users;
}
