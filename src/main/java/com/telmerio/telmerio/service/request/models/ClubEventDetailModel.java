/*
 * Builds a cacheable GET for one event of a club. Both ids go in the path, and the request sends
 * no parameters.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public class ClubEventDetailModel implements APIModel {

  public int clubId;
  public int eventId;

  public ClubEventDetailModel(int clubId, int eventId) {
    this.clubId = clubId;
    this.eventId = eventId;
  }

  @Override
  public String getActionUrl() {
    // Club 4 with event 12 gives clubs/4/events/12.json.
    return String.format("clubs/%d/events/%d.json", this.clubId, this.eventId);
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
    return true;
  }
}
