package com.telmerio.telmerio.ui.navdrawer;

/**
 * Base type for items we can place in the navigation drawer.
 */
public interface NavDrawerItem {

  /** Returns the id for this item. This can be any value. */
  int getId();

  /** Returns the label you want displayed for this item. */
  String getLabel();

  /** Returns the type of this item. The value defined here
   *  doesn't matter, as long as it is the same for all items of this type. */
  int getType();

  /** Returns true if and only if this item is enabled (e.g., clickable). */
  boolean isEnabled();

}
