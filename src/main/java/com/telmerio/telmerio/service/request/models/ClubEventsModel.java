/*
 * Builds a cacheable request for a club's events list. The URL is fixed, and the club id is sent
 * as a query parameter rather than in the path.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClubEventsModel implements APIModel {

  private int clubId;

  public ClubEventsModel(int clubId) {
    this.clubId = clubId;
  }

  @Override
  public String getActionUrl() {
    return "clubs/events/index.json";
  }

  @Override
  public List<NameValuePair> getQueryStringData() {
    List<NameValuePair> getData = new ArrayList<>();
    // Club 4 sends club_id=4.
    getData.add(new BasicNameValuePair("club_id", String.valueOf(this.clubId)));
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
