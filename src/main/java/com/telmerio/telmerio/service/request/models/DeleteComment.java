/*
 * Builds a non-cacheable delete of one comment on a club media item. It sends no parameters, and
 * all the ids are in the path.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public class DeleteComment implements APIModel {

  private int clubId;
  private int mediaId;
  private String mediaType;
  private int commentId;

  public DeleteComment(int clubId, int mediaId, String mediaType, int commentId) {

    this.clubId = clubId;
    this.mediaId = mediaId;
    this.mediaType = mediaType;
    this.commentId = commentId;
  }

  @Override
  public String getActionUrl() {
    // Club 4, photo 9, comment 55 gives clubs/4/comments/photo-9/55/delete.json.
    return String.format("clubs/%d/comments/%s-%d/%d/delete.json", this.clubId, this.mediaType, this.mediaId, this.commentId);
  }

  @Override
  public List<NameValuePair> getQueryStringData() {
    return null;
  }

  @Override
  public List<NameValuePair> getPostData() {
    return null;
  }

  @Override
  public boolean isCachable() {
    return false;
  }
}
