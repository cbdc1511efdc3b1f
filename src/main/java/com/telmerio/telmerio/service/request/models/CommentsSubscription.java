/*
 * Builds a non-cacheable request to subscribe to, or unsubscribe from, comments on a club media
 * item. The mode picks the last path segment, and no parameters are sent.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public class CommentsSubscription implements APIModel {

  public enum Mode {
    SUBSCRIBE,
    UNSUBSCRIBE,
  }

  public Mode mode;
  public int clubId;
  public int mediaId;
  public String mediaType;

  public CommentsSubscription(int clubId, int mediaId, String mediaType, Mode mode) {
    this.mode = mode;
    this.clubId = clubId;
    this.mediaId = mediaId;
    this.mediaType = mediaType;
  }

  @Override
  public String getActionUrl() {
    // Any mode other than SUBSCRIBE, including null, gives unsubscribe. For example, UNSUBSCRIBE
    // on club 4, photo 9 gives clubs/4/comments/photo-9/unsubscribe.json.
    String action = mode == Mode.SUBSCRIBE ? "subscribe" : "unsubscribe";
    return String.format("clubs/%d/comments/%s-%d/%s.json",this.clubId, this.mediaType, this.mediaId, action);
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
