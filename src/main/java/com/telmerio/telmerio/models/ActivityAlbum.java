/*
 * Gson model for an album activity with its images and author, plus a lazily parsed creation date
 * that getSubtitle uses for its display line.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.helpers.StringHelpers;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ActivityAlbum implements Serializable {
	@SerializedName("album_id")
	public int albumId;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("created")
	public String created;
	
	@SerializedName("user")
	public User author;
	
	@SerializedName("images")
	public List<APIImage> images;
	
	@SerializedName("comments")
    public CommentsEligibility comments;
	
	@SerializedName("user_can_view")
	public boolean userCanViewAlbum;
	
	/**
	 * Cache for getCreatedDate; once set it is never reparsed, even if created changes.
	 */
	private java.util.Calendar createdDate = null;
	
	public java.util.Calendar getCreatedDate() {
		if (this.createdDate == null) {
			try {
		    	this.createdDate = Calendar.getInstance();
				// The text is read as local time in the device's default zone. If parsing fails,
				// the cache keeps the Calendar made just above, so the date shown is the moment of
				// the first call.
				this.createdDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.created));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		
		return this.createdDate;
	}

    public String getSubtitle() {
        String suffix = StringHelpers.getDayOrdinalSuffix(this.getCreatedDate().get(Calendar.DATE));
        // The suffix is quoted in the pattern so it prints as literal text after the day number,
        // as in "1<suffix> March 2014"; author must be non-null.
        String dateString = new SimpleDateFormat(String.format("d'%s' MMMM yyyy", suffix)).format(this.getCreatedDate().getTime());

        return String.format("By %s, %s", this.author.fullName, dateString);
    }
}
