/*
 * Gson model for a fixture with teams, scores and outcome. Its full_date text is parsed once into
 * a cached Calendar, and the month, year, day and display getters all read that cache.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Fixture {
	@SerializedName("fixture_id")
	public int fixtureId;
	
	@SerializedName("kickoff")
	public String kickOff;
	
	@SerializedName("official")
	public int official;
	
	@SerializedName("homescore")
	public String homeScore;
	
	@SerializedName("awayscore")
	public String awayScore;
	
	@SerializedName("awayteam")
	public String awayTeam;
	
	@SerializedName("hometeam")
	public String homeTeam;

	@SerializedName("club_team")
	public String clubTeam;
	
	@SerializedName("full_date")
	public String fullDate;
	
	@SerializedName("opposition")
	public String opposition;
	
	@SerializedName("has_score")
	public boolean hasScore;
	
	@SerializedName("has_outcome")
	public boolean hasOutcome;
	
	@SerializedName("team_outcome")
	public String teamOutcome;
	
	@SerializedName("club_team_id")
	public int teamId;
	
	@SerializedName("ha")
	public String homeOrAway;
	
	private Calendar date;
	
	public Calendar getDate() {
		if (this.date == null) {
			this.date = Calendar.getInstance();
			try {
				// Parsed in the device's default zone; a parse failure is ignored, which leaves
				// the current time in the cache.
				this.date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.fullDate));
			} catch (ParseException ex)	{}
		}
		
		return this.date;
	}

	public int getMonth() {
		// Calendar.MONTH is zero-based, so January returns 0.
		return this.getDate().get(Calendar.MONTH);
	}
	
	public int getYear() {
		return this.getDate().get(Calendar.YEAR);
	}
	
	public int getDay() {
		// Day of the month, from 1 to 31.
		return this.getDate().get(Calendar.DATE);
	}
	
	/**
	 * Reads the hour and minute in the zone the text was parsed in. Example: a 15:05 kickoff gives "15:05 - Home
	 * vs. Away".
	 */
	public String getDisplayString() {
		int hour = this.getDate().get(Calendar.HOUR_OF_DAY);
		int minutes = this.getDate().get(Calendar.MINUTE);
		return String.format("%02d:%02d - %s vs. %s", hour, minutes, this.homeTeam, this.awayTeam);
	}
	
	public String getScoreString() {
		String score = "";
		
		// Both scores must be present, so "2" and "1" give "2 - 1"; otherwise the result is the
		// empty string.
		if (this.homeScore != null && this.awayScore != null) {
			score = String.format("%s - %s", this.homeScore, this.awayScore);
		}
		
		return score;
	}
	
	public String getClubTeamLabel() {
		// A clubTeam of "Seniors" gives "Seniors vs.", and a null clubTeam formats as "null vs.".
		return String.format("%s vs.", this.clubTeam);
	}
}
