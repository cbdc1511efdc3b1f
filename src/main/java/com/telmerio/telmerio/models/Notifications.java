/*
 * Per-user counts of unread messages, friend requests, availability and selections, read from JSON
 * by Gson and stored in an ORMLite table.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Notifications.TABLE_NAME)
public class Notifications {

    public static final String TABLE_NAME = "user_notifications";

    /**
     * Primary key, so the table holds one row per user. It has no SerializedName, so Gson fills it
     * only from a key spelled userId.
     */
    @DatabaseField(columnName = "user_id", id = true)
    public int userId;

    @SerializedName("unread_messages")
    @DatabaseField(columnName = "unread_messages")
    public int unreadMessages;

    @SerializedName("friend_requests")
    @DatabaseField(columnName = "friend_requests")
    public int friendRequests;

    @SerializedName("availability")
    @DatabaseField(columnName = "availability")
    public int availability;

    @SerializedName("selections")
    @DatabaseField(columnName = "selections")
    public int selections;

}
