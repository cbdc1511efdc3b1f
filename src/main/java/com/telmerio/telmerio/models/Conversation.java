/*
 * Gson model for a conversation summary with the other user, a snippet, an unread count and club
 * colours.
 */
package com.telmerio.telmerio.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Conversation {
    @SerializedName("conversation_id")
    public int id;

    @SerializedName("club_name")
    public String clubName;

    @SerializedName("between")
    public String between;

    @SerializedName("created")
    public String created;

    @SerializedName("created_in_words")
    public String createdInWords;

    @SerializedName("snippet")
    public String snippet;

    @SerializedName("subject")
    public String subject;

    @SerializedName("starter_id")
    public int starterId;

    @SerializedName("new_messages")
    public int newMessages;

    @SerializedName("primary_colour")
    public String primaryColour;

    @SerializedName("secondary_colour")
    public String secondaryColour;

    @SerializedName("user")
    public User user;

    /**
     * It has no annotation, so Gson maps it by its own name, and it stays false when that key is
     * absent.
     */
    public boolean selected;

    public String getTitle() {
        // user must be non-null; joins the full name with the creation time as worded by the
        // server.
        return String.format("%s, %s", this.user.fullName, this.createdInWords);
    }

    public boolean isClubMessage() {
        // True only for a non-null, non-empty club name.
        return !TextUtils.isEmpty(this.clubName);
    }
}
