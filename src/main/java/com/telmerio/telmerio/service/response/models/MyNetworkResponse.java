/*
 * Decodes the network summary: "data" is an object bundling a list of Club objects, the User,
 * Notifications and a map of feed item types.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Club;
import com.telmerio.telmerio.models.Notifications;
import com.telmerio.telmerio.models.User;

import java.util.HashMap;
import java.util.List;

public class MyNetworkResponse extends BaseModel {

    @SerializedName("data")
    public Data data;

    public class Data {

        @SerializedName("clubs")
        public List<Club> clubs;

        @SerializedName("user")
        public User user;

        @SerializedName("notifications")
        public Notifications notifications;

        /**
         * String-to-string map read from "activity_feed_item_types"; Gson builds a HashMap because
         * that is the declared field type.
         */
        @SerializedName("activity_feed_item_types")
        public HashMap<String, String> feedItemTypes;
    }
}
