/*
 * Gson model for one uploaded image with URLs in three sizes, a title and comment settings,
 * identified by its file id.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class APIImage implements Serializable {
	@SerializedName("image_small")
	public String imageUrlSmall;
	
	@SerializedName("image")
	public String imageUrl;
	
	@SerializedName("image_medium_sq")
	public String imageUrlMedium;
	
	@SerializedName("file_id")
	public int fileId;
	
	@SerializedName("title")
    public String title;
	
	@SerializedName("comments")
    public CommentsEligibility comments;

	/**
	 * Equality and hashCode use only fileId, so two instances with the same id but different URLs
	 * count as one in sets and list lookups.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;

		if (o instanceof APIImage) {
			APIImage img = (APIImage) o;
			if (img.fileId == this.fileId) {
				equal = true;
			}
		}
		
		return equal;
	}

	@Override
	public int hashCode() {
		return fileId;
	}
}
