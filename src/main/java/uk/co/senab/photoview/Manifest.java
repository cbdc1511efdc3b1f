/*
 * Holds the same permission string as com.uservoice.uservoicesdk.Manifest, under this package's
 * name.
 */
package uk.co.senab.photoview;

public final class Manifest {

  public static final class permission {
    public static final java.lang.String MAPS_RECEIVE = "example.appvendor.storeapp.permission.MAPS_RECEIVE";
  }
}
