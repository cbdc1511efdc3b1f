/*
 * Describes a cacheable request for a club's activity. It can be filtered by team ids and item
 * types, each sent as a comma-separated list.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityRequest implements APIModel {

  public int clubId;
  public List<Integer> teamIds;
  public List<String> itemTypes;

  public ActivityRequest(int clubId, List<Integer> teamIds, List<String> itemTypes) {
    this.clubId = clubId;
    this.teamIds = teamIds;
    this.itemTypes = itemTypes;
  }

  @Override
  public String getActionUrl() {
    return String.format("clubs/%d/activity.json", this.clubId);
  }

  @Override
  public List<NameValuePair> getQueryStringData() {

    List<NameValuePair> queryData = new ArrayList<>();

    // An empty list adds no parameter; a null list throws here because size() is called on it.
    if (this.teamIds.size() > 0) {
      StringBuilder sb = new StringBuilder();
      for (Integer i : this.teamIds) {
        sb.append(i + ",");
      }
      // Drops the trailing comma, so ids 3 and 7 build "3,7," and send team_ids=3,7.
      queryData.add(new BasicNameValuePair("team_ids", sb.toString().substring(0, sb.length() -1)));

    }

    if (this.itemTypes.size() > 0) {
      StringBuilder sb = new StringBuilder();
      for (String s : this.itemTypes) {
        sb.append(s + ",");
      }
      // Uses the same join, so types a and b are sent as item_types=a,b.
      queryData.add(new BasicNameValuePair("item_types", sb.toString().substring(0, sb.length() -1)));
    }

    return queryData;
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
