/*
 * Builds a non-cacheable confirm action for one player's selection in a club. All four values are
 * encoded in the path, and the request sends no parameters.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public class ConfirmSelection implements APIModel {

  public int clubId;
  public int playerId;
  public int official;
  public int fixtureId;

  public ConfirmSelection(int clubId, int playerId, int official, int fixtureId) {
    this.clubId = clubId;
    this.playerId = playerId;
    this.official = official;
    this.fixtureId = fixtureId;
  }

  @Override
  public String getActionUrl() {
    // official and fixtureId are joined by a hyphen; for example 4, 7, 1, 30 gives
    // clubs/4/players/7/selections/1-30/confirm.json.
    return String.format("clubs/%d/players/%d/selections/%d-%d/confirm.json", this.clubId, this.playerId, this.official, this.fixtureId);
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
