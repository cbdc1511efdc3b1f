/*
 * Gson model for the comment settings attached to a media item: count, character limit, media
 * permission and subscription. It is Serializable, like the APIImage and ActivityAlbum models that
 * hold it.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentsEligibility implements Serializable  {
	@SerializedName("total")
	public int total;
	
	@SerializedName("can_add_media")
	public boolean mediaAllowed;
	
	@SerializedName("media_type")
	public String mediaType;
	
	@SerializedName("media_id")
	public int mediaId;
	
	@SerializedName("char_limit")
	public int characterLimit;
	
	@SerializedName("comments_enabled")
	public boolean enabled;

    @SerializedName("subscribed")
    public boolean subscribed;
}
