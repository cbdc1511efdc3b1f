/*
 * Builds a cacheable request for the comments on a club media item. It can page older or newer
 * than a date string. The factories each set one bound, and getQueryStringData sends only the
 * bounds that are not empty.
 */
package com.telmerio.telmerio.service.request.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentsRequest implements APIModel {

  public int clubId;
  public String mediaType;
  public int mediaId;
  public String afterDate;
  public String beforeDate;

  public CommentsRequest(int clubId, String mediaType, int mediaId) {
    this.clubId = clubId;
    this.mediaType = mediaType;
    this.mediaId = mediaId;
  }

  /**
   * Pages backwards: only older_than is sent, with beforeDate.
   */
  public static CommentsRequest olderThan(int clubId, String mediaType, int mediaId, String beforeDate) {
    CommentsRequest model = new CommentsRequest(clubId, mediaType, mediaId);
    model.beforeDate = beforeDate;
    return model;
  }

  /**
   * Loads newer comments: only newer_than is sent, with afterDate.
   */
  public static CommentsRequest newerThan(int clubId, String mediaType, int mediaId, String afterDate) {
    CommentsRequest model = new CommentsRequest(clubId, mediaType, mediaId);
    model.afterDate = afterDate;
    return model;
  }

  @Override
  public String getActionUrl() {
    // Club 4 with media "photo" id 9 gives clubs/4/comments/photo-9.json.
    return String.format("clubs/%d/comments/%s-%d.json",this.clubId, this.mediaType, this.mediaId);
  }

  @Override
  public List<NameValuePair> getQueryStringData() {

    List<NameValuePair> getData = new ArrayList<>();

    // TextUtils.isEmpty treats null and "" the same, so an unset bound is skipped.
    if (!TextUtils.isEmpty(this.beforeDate)) {
      getData.add(new BasicNameValuePair("older_than", this.beforeDate));
    }

    if (!TextUtils.isEmpty(this.afterDate)) {
      getData.add(new BasicNameValuePair("newer_than", this.afterDate));
    }

    // If both bounds are empty, the list is empty and the request carries no filter.
    return getData;
  }

  @Override
  public List<NameValuePair> getPostData() {
    return null;
  }

  @Override
  public boolean isCachable() {
    return true;
  }
}
