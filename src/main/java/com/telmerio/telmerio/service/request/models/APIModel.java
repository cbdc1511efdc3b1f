/*
 * Contract for each request: a relative action URL, query and POST pairs, and whether its response
 * may be cached.
 */
package com.telmerio.telmerio.service.request.models;

import java.util.List;

import org.apache.http.NameValuePair;

public interface APIModel {

  public String getActionUrl();
  public List<NameValuePair> getQueryStringData();
  public List<NameValuePair> getPostData();
  public boolean isCachable();

}
