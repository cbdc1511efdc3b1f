/*
 * Gson model for a club the user belongs to, with its name, colour strings, the user's roles and
 * the club's teams; roles and teams are inner classes.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Club {
	public class Roles {
		@SerializedName("role_id")
		public int roleId;
		
		@SerializedName("role")
		public String role;
		
		@SerializedName("role_name")
		public String roleName;
		
		@SerializedName("team_id")
		public int teamId;
	}
	
	public class Team {
		@SerializedName("team_id")
		public int teamId;
		
		@SerializedName("name")
		public String name;
		
		@SerializedName("js")
		public String sectionKey;
		
		@SerializedName("rank")
		public int rank;
	}
	
	/**
	 * Same string as the JSON key mapped to clubId.
	 */
	public static final String CLUB_ID_COL = "club_id";
	
	@Override
	public String toString() {
		// A club named "Rovers" prints as "Club: Rovers".
		return String.format("Club: %s", this.clubName);
	}
	
	@SerializedName("roles")
	public List<Roles> roles;
	
	@SerializedName("roles_string")
	public String rolesText;
	
	@SerializedName("club_id")
	public int clubId;
	
	@SerializedName("name")
	public String clubName;
	
	@SerializedName("primary_colour")
	public String primaryColour;

    @SerializedName("secondary_colour")
    public String secondaryColour;

	@SerializedName("teams")
	public List<Team> teams;
}
