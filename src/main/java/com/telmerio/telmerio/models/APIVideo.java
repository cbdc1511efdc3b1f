/*
 * Gson model for one uploaded video with its id, title, video and preview-image URLs, author and
 * comment settings; it overrides no equality, so instances compare by reference.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

public class APIVideo {
	@SerializedName("video_id")
	public int videoId;
	
	@SerializedName("title")
	public String title;
	
	@SerializedName("video")
	public String videoUrl;
	
	@SerializedName("image")
	public String imageUrl;
	
	@SerializedName("image_medium_sq")
	public String imageUrlMedium;
	
	@SerializedName("user")
	public User author;
	
	@SerializedName("comments")
    public CommentsEligibility comments;
}
