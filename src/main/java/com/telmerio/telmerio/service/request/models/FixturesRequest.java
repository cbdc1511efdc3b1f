/*
 * Builds a cacheable request for a club's fixtures and results. It can be limited to the archive
 * and to given teams, and both filters go in the query string.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FixturesRequest implements APIModel {

  public int clubId;
  public boolean onlyArchive;
  public List<Integer> teams;

  public FixturesRequest(int clubId, boolean onlyArchive, List<Integer> teams) {
    this.clubId = clubId;
    this.onlyArchive = onlyArchive;
    this.teams = teams;
  }

  @Override
  public String getActionUrl() {
    return String.format("clubs/%d/fixtures-results.json", this.clubId);
  }

  @Override
  public List<NameValuePair> getQueryStringData() {

    List<NameValuePair> queryData = new ArrayList<>();
    // The archive filter sends archive_id=1 and is left out when false.
    if (onlyArchive) {
      queryData.add(new BasicNameValuePair("archive_id", "1"));
    }

    // teams must not be null; for example, teams 2 and 5 send team_ids=2,5, and an empty list adds
    // no filter.
    if (teams.size() > 0) {
      StringBuilder sb = new StringBuilder();
      for (Integer i : teams) {
        sb.append(i + ",");
      }
      queryData.add(new BasicNameValuePair("team_ids", sb.toString().substring(0, sb.length() -1)));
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
