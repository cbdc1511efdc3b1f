/*
 * Gson model for a comment update: comments added, ids of deleted ones, and the current comment
 * settings.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.service.response.models.BaseModel;

import java.util.List;

public class CommentsChanges extends BaseModel {
	@SerializedName("data")
	public Changes changes;
	
	@SerializedName("data_attributes")
	public CommentsEligibility commentsEligibility;
	
	public class Changes {
		@SerializedName("added")
		public List<Comment> added;

		/**
		 * These ids match Comment instances through its id-only equality.
		 */
		@SerializedName("deleted")
		public List<Integer> deleted;
	}
}
