/*
 * Gson model for one comment with its text, author, attached media and delete permission,
 * identified by commentId.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Comment {
	@SerializedName("comment_id")
	public int commentId;
	
	@SerializedName("words")
	public String words;
	
	@SerializedName("created")
	public String created;
	
	@SerializedName("user")
	public User user;
	
	@SerializedName("images")
	public List<APIImage> images;
	
	@SerializedName("videos")
	public List<APIVideo> APIVideos;
	
	@SerializedName("can_be_deleted")
	public boolean canDelete;

	private java.util.Calendar createdDate = null;
	
	/**
	 * Builds an id-only instance, which is enough for equals-based lookups such as removing a
	 * comment by id from a list.
	 */
	public Comment(int commentId) {
		this.commentId = commentId;
	}
	
	public Comment() {}
	
	public java.util.Calendar getCreatedDate() {
		if (this.createdDate == null) {
			try {
		    	// Text is parsed in the formatter's default zone and read through a GMT calendar;
		    	// on a parse failure the cache keeps the current time.
		    	this.createdDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				this.createdDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.created));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		
		return this.createdDate;
	}
	
	/**
	 * Only commentId is compared, matching hashCode, so copies from different responses count as
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		
		if (o instanceof Comment) {
			Comment c = (Comment) o;
			
			if (c.commentId == this.commentId) {
				equal = true;
			}
		}
		
		return equal;
	}

	@Override
	public int hashCode() {
		return commentId;
	}
}
