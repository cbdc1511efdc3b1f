/*
 * Gson model for a membership activity: a list of action strings.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityMembers {
	@SerializedName("actions")
	public List<String> actions;
}
