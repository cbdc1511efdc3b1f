/*
 * Carries the result of a service call: the response body, a network-error flag, and a flag for
 * whether the body came from the cache.
 */
package com.telmerio.telmerio.service;

public class ServiceResponse {
  public boolean networkError;
  public String responseBody;
  public boolean hasCachedResponse;

  public ServiceResponse(boolean networkError, String response) {
    this.networkError = networkError;
    this.responseBody = response;
    this.hasCachedResponse = false;
  }

  /**
   * For cached results, both networkError and hasCachedResponse take the value of
   * showCacheMessage.
   */
  public ServiceResponse(String cachedResponse, boolean showCacheMessage) {
    this.networkError = showCacheMessage;
    this.responseBody = cachedResponse;
    this.hasCachedResponse = showCacheMessage;
  }

}
