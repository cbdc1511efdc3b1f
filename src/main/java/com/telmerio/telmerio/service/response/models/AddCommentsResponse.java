/*
 * Decodes the reply to adding a comment, where "data" is one Comment and "data_attributes" carries
 * the CommentsEligibility alongside it.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Comment;
import com.telmerio.telmerio.models.CommentsEligibility;

public class AddCommentsResponse extends BaseModel {

    @SerializedName("data")
    public Comment comment;

    @SerializedName("data_attributes")
    public CommentsEligibility commentsEligibility;
}
