/*
 * Exposes one permission name as a compile-time constant, reachable as
 * Manifest.permission.MAPS_RECEIVE.
 */
package com.uservoice.uservoicesdk;

public final class Manifest {

  public static final class permission {
    public static final java.lang.String MAPS_RECEIVE = "example.appvendor.storeapp.permission.MAPS_RECEIVE";
  }
}
