/*
 * Gson model for a match-report activity whose date comes from its fixture rather than from a
 * field of its own.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

public class ActivityMatchReport {
	@SerializedName("title")
	public String title;

    @SerializedName("tagline")
    public String tagline;

	@SerializedName("images")
	public List<APIImage> images;
	
	@SerializedName("report")
	public String report;
	
	@SerializedName("created_by")
	public User author;
	
	@SerializedName("fixture")
	public Fixture fixture;
	
	public Calendar getDate() {
		return fixture == null ? null : fixture.getDate();
	}
	
	/**
	 * Only the first image is used; a null or empty list gives null.
	 */
	public APIImage getImage() {
		APIImage image = null;
		
		if (this.images != null && this.images.size() >= 1) {
			image = this.images.get(0);
		}
		
		return image;
	}
}
