/*
 * Wraps the APIVideo found under the "data" key of a video activity.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

public class ActivityVideo {
	@SerializedName("data")
	public APIVideo video;
}
