/*
 * Gson model pairing a team's name with its id.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

public class ExtraTeam {
	@SerializedName("name")
	public String name;
	
	@SerializedName("team_id")
	public int teamId;
}
