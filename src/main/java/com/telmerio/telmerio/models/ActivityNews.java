/*
 * Gson model for a news or team-news activity with body text, author, images and comment settings.
 * The creation date is parsed lazily and cached. getSubtitle builds "By name, date", or just "By
 * name" when there is no date.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.helpers.StringHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ActivityNews {
	@SerializedName("title")
	public String title;
	
	@SerializedName("tagline")
	public String tagline;
	
	@SerializedName("body")
	public String body;
	
	@SerializedName("news_id")
	public int newsId;
	
	@SerializedName("created")
	public String created;
	
	@SerializedName("body_stripped")
	public String bodyStripped;
	
	@SerializedName("created_by")
	public User author;
	
	@SerializedName("images")
	public List<APIImage> images;
	
	@SerializedName("comments")
    public CommentsEligibility comments;
	
	private java.util.Calendar createdDate = null;
	
	public APIImage getImage() {
		APIImage image = null;
		
		if (this.images != null && this.images.size() >= 1) {
			image = this.images.get(0);
		}
		
		return image;
	}
	
	public java.util.Calendar getCreatedDate() {
        // A missing created value yields null without any parse attempt, and that null is what
        // lets getSubtitle drop the date.
        if (this.created == null) {
            return null;
        }

		if (this.createdDate == null) {
			try {
		    	this.createdDate = Calendar.getInstance();
				// Parsed in the device's default zone; on failure the cache keeps the current time
				// from the line above.
				this.createdDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.created));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		
		return this.createdDate;
	}

    public String getSubtitle() {
        String subtitle;

        if (this.getCreatedDate() == null) {
            subtitle = String.format("By %s", this.author.fullName);
        } else {
            String suffix = StringHelpers.getDayOrdinalSuffix(this.getCreatedDate().get(Calendar.DATE));
            // For created "2014-03-05 09:00:00" this yields "5<suffix> March 2014"; the suffix is
            // quoted in the pattern so it stays literal text.
            String dateString = new SimpleDateFormat(String.format("d'%s' MMMM yyyy", suffix)).format(this.getCreatedDate().getTime());
            subtitle = String.format("By %s, %s", this.author.fullName, dateString);
        }

        return subtitle;
    }
}
