/*
 * Builds a non-cacheable request to the my-network add action for one club. It posts only a role
 * field and sends no query string.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddClubModel implements APIModel {

  /**
   * Role code sent in the role field; it is the only role this model posts.
   */
  public static final String ROLE_SUPPORTER = "su";

  private int clubId;

  public AddClubModel(int clubId) {
    this.clubId = clubId;
  }

  @Override
  public String getActionUrl() {
    return String.format("my-network/clubs/%d/add.json", this.clubId);
  }

  @Override
  public List<NameValuePair> getQueryStringData() {
    return null;
  }

  @Override
  public List<NameValuePair> getPostData() {

    // Rebuilt on each call, so callers get a fresh list.
    List<NameValuePair> postData = new ArrayList<NameValuePair>();
    postData.add(new BasicNameValuePair("role", ROLE_SUPPORTER));

    return postData;
  }

  @Override
  public boolean isCachable() {
    return false;
  }

}
