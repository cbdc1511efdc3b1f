/*
 * A player's display name and small avatar as read from JSON.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

public class Player {

    @SerializedName("avatar_small")
    public String avatarSmall;

    @SerializedName("fullname")
    public String fullName;
}
