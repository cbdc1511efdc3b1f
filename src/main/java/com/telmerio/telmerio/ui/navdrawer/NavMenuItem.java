/*
 * Describes one navigation drawer entry: a label, an id, a drawable resource id or a club logo
 * bitmap, and the fragment class to open. Each of the three static create factories fills a
 * different subset of these fields, so which getters return useful values depends on the factory
 * used. The chainable showSubTitle and requiresPlayer calls set display flags after creation.
 */
package com.telmerio.telmerio.ui.navdrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.telmerio.telmerio.helpers.ClubLogo;

public class NavMenuItem implements NavDrawerItem {

  private int id;
  private String label;
  private int icon;
  private Class<? extends Fragment> fragmentClass;
  private Bitmap bitmapIcon;
  public boolean requiresClub = false;
  public boolean showSubtitle = false;
  public boolean requiresPlayer = false;
  public boolean isClubCell = false;
  public int index;

  public static final int ITEM_TYPE = 1;

  /**
   * Private so that items are only built through the create factories.
   */
  private NavMenuItem() {
    // instances are built through the create factories
  }

  public NavMenuItem showSubTitle() {
    this.showSubtitle = true;
    return this;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public NavMenuItem requiresPlayer() {
    this.requiresPlayer = true;
    return this;
  }

  /**
   * Item that opens a fragment; its id is not set and stays at 0.
   */
  public static NavMenuItem create(String label, String icon, Context context,
                                   Class<? extends Fragment> fragmentClass, boolean
                                       requiresClub) {
    NavMenuItem result = new NavMenuItem();
    
    result.setLabel(label);
    result.fragmentClass = fragmentClass;
    // getIdentifier looks up the drawable by name at runtime and returns 0 when no drawable has
    // that name, so icon becomes 0.
    result.setIcon(context.getResources().getIdentifier(icon, "drawable", context
        .getPackageName()));
    result.requiresClub = requiresClub;
    return result;
  }

  /**
   * Item identified by an explicit id; fragmentClass stays null and requiresClub false.
   */
  public static NavMenuItem create(String label, String icon, Context context, int id) {
    NavMenuItem result = new NavMenuItem();
    result.setId(id);
    result.setLabel(label);
    result.setIcon(context.getResources().getIdentifier(icon, "drawable", context
        .getPackageName()));
    return result;
  }

  /**
   * Club cell: icon stays 0 and the logo bitmap stands in for it, with isClubCell marking the
   * difference.
   */
  public static NavMenuItem create(String label, ClubLogo clubLogo, Context context, int id) {
    NavMenuItem result = new NavMenuItem();
    result.setId(id);
    result.setLabel(label);
    result.setBitmapIcon(clubLogo.getBitmap());
    result.isClubCell = true;
    return result;
  }

  @Override
  public int getType() {
    // The same value for every NavMenuItem, as the interface requires for items of one type.
    return ITEM_TYPE;
  }

  @Override
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  @Override
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getIcon() {
    return icon;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

  @Override
  public boolean isEnabled() {
    // Every menu item reports enabled, whatever flags are set.
    return true;
  }

  public Class<? extends Fragment> getFragmentClass() {
    return fragmentClass;
  }

  public void setBitmapIcon(Bitmap b) {
    this.bitmapIcon = b;
  }

  public Bitmap getBitmapIcon() {
    return bitmapIcon;
  }
}
