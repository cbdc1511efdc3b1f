/*
 * One message as Gson reads it, with its author, a raw creation string and a ready-made wording of
 * that time.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("message_id")
    public int id;

    @SerializedName("created")
    public String created;

    @SerializedName("message")
    public String message;

    @SerializedName("created_in_words")
    public String createdInWords;

    @SerializedName("user")
    public User user;
}
