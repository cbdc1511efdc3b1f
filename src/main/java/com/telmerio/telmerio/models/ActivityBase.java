/*
 * Gson model for one activity-feed entry made of a type code, a name, a timestamp and an untyped
 * data map. Each typed getter turns the map back into JSON and reads it as the class that matches
 * its type. It returns null when the entry is of another type. Both NEWS and TEAM_NEWS decode as
 * ActivityNews.
 */
package com.telmerio.telmerio.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class ActivityBase {
	@SerializedName("type")
	public Type type;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("timestamp")
	public String timestamp;
	
	@SerializedName("data")
	public LinkedHashMap data;
	
	private Calendar date;
	
	/**
	 * The two-letter JSON codes map to these constants; Gson leaves type null for an unrecognised
	 * code, and every typed getter then returns null.
	 */
	public static enum Type {
		@SerializedName("me")
		MEMBERSHIP,
		
		@SerializedName("al")
		ALBUM,
		
		@SerializedName("ni")
		NEWS,
		
		@SerializedName("mr")
		MATCH_REPORT,
		
		@SerializedName("vi")
		VIDEO,

		@SerializedName("tn")
		TEAM_NEWS
	}
	
	/**
	 * The round trip through JSON is how the raw map becomes a typed object; a new Gson is built
	 * on each call.
	 */
	public String getJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this.data);
	}
	
	public Calendar getDate() {
		if (this.date == null) {
			try {
		    	// The text is parsed in the formatter's default zone, and the resulting instant is
		    	// then read through a GMT calendar, so field values come out in GMT.
		    	this.date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				this.date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.timestamp));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		return this.date;
	}
	
	public ActivityMembers getMembersData() {
		ActivityMembers data = null;
		
		if (this.type == Type.MEMBERSHIP) {
			Gson gson = new Gson();
			data = gson.fromJson(this.getJsonString(), ActivityMembers.class);
		}
		
		return data;
	}
	
	public ActivityAlbum getAlbumData() {
		ActivityAlbum data = null;
		
		if (this.type == Type.ALBUM) {
			Gson gson = new Gson();
			data = gson.fromJson(this.getJsonString(), ActivityAlbum.class);
		}
		
		return data;
	}
	
	public ActivityNews getNewsData() {
		ActivityNews data = null;
        boolean isNews = this.type == Type.NEWS;
        boolean isTeamNews = this.type == Type.TEAM_NEWS;
		
		if (isNews || isTeamNews) {
			Gson gson = new Gson();
			data = gson.fromJson(this.getJsonString(), ActivityNews.class);
		}
		
		return data;
	}
	
	public APIVideo getVideoData() {
		APIVideo data = null;
		
		if (this.type == Type.VIDEO) {
			Gson gson = new Gson();
			data = gson.fromJson(this.getJsonString(), APIVideo.class);
		}
		
		return data;
	}
	
	public ActivityMatchReport getMatchReportData() {
		ActivityMatchReport data = null;
		
		if (this.type == Type.MATCH_REPORT) {
			Gson gson = new Gson();
			data = gson.fromJson(this.getJsonString(), ActivityMatchReport.class);
		}
		
		return data;
	}
}
