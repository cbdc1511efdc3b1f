/*
 * Gson model for a club event with image dimensions, creation and event time strings, comment
 * settings and attendees.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubEvent {
	@SerializedName("event_id")
	public int eventId;
	
	@SerializedName("title")
	public String title;
	
	@SerializedName("club_id")
	public int clubId;
	
	@SerializedName("image")
	public String imageUrl;
	
	@SerializedName("image_width")
	public int imageWidth;
	
	@SerializedName("image_height")
	public int imageHeight;
	
	@SerializedName("created")
	public String created;
	
	@SerializedName("datetime")
	public String dateTime;
	
	@SerializedName("comments")
	public CommentsEligibility commentsEligibility;
	
	/**
	 * Read from its own key, independent of the size of the attendees list.
	 */
	@SerializedName("number_attending")
	public int attendeeCount;
	
	/**
	 * Filled from the stripped-body key, not a raw body.
	 */
	@SerializedName("body_stripped")
	public String body;
	
	@SerializedName("author")
	public String author;
	
	@SerializedName("attendees")
	public List<User> attendees;
}
