/*
 * Builds a non-cacheable request for comment changes on a club media item. It sends the newer_than
 * value as a query parameter, so each call asks for changes after the given point.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentsChangesRequest implements APIModel {

  public int clubId;
  public int mediaId;
  public String mediaType;
  public String afterDate;

  public CommentsChangesRequest(int clubId, int mediaId, String mediaType, String afterDate) {
    this.clubId = clubId;
    this.mediaId = mediaId;
    this.mediaType = mediaType;
    this.afterDate = afterDate;
  }

  @Override
  public String getActionUrl() {
    // Same path as the comments list but ending in /changes.json, e.g.
    // clubs/4/comments/photo-9/changes.json.
    return String.format("clubs/%d/comments/%s-%d/changes.json",this.clubId, this.mediaType, this.mediaId);
  }

  @Override
  public List<NameValuePair> getQueryStringData() {

    List<NameValuePair> getData = new ArrayList<>();
    // afterDate is added with no empty check.
    getData.add(new BasicNameValuePair("newer_than", this.afterDate));

    return getData;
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
