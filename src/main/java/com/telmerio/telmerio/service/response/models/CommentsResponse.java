/*
 * Decodes a comment list from "data" together with the CommentsEligibility object under
 * "data_attributes"; the keys match AddCommentsResponse, but "data" is an array here.
 */
package com.telmerio.telmerio.service.response.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.models.Comment;
import com.telmerio.telmerio.models.CommentsEligibility;

import java.util.List;

public class CommentsResponse extends BaseModel {

    @SerializedName("data")
    public List<Comment> comments;

    @SerializedName("data_attributes")
    public CommentsEligibility commentsEligibility;
}
