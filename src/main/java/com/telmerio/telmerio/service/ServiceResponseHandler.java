/*
 * Base callback for the results of a typed service call, showing short toasts for cache hits,
 * network errors and API errors. The error paths go through onFailure and on to onFinished, and
 * onSuccess also calls onFinished. Subclasses that override a step should call super to keep
 * reaching onFinished.
 */
package com.telmerio.telmerio.service;

import android.content.Context;
import android.widget.Toast;

import com.telmerio.telmerio.R;

public abstract class ServiceResponseHandler<T> {
  private Context context;

  public ServiceResponseHandler(Context context) {
    this.context = context;
  }

  public void onCacheHit() {
    Toast.makeText(context, context.getString(R.string.misc_cache_hit), Toast.LENGTH_SHORT).show();
  }

  public void onNetworkError() {
    Toast.makeText(context, context.getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
    onFailure();
  }

  /**
   * Shows the server's message as given, then handles the call like any other failure.
   */
  public void onAPIError(String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    onFailure();
  }

  public void onFailure() {
    onFinished();
  }

  public void onSuccess(T model) {
    onFinished();
  }

  /**
   * Empty hook that runs after success or failure but not after onCacheHit.
   */
  public void onFinished() {

  }

}
