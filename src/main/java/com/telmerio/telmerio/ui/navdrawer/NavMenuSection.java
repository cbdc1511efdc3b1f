package com.telmerio.telmerio.ui.navdrawer;

/**
 * A heading in the navigation drawer. It can't be clicked.
 */
public class NavMenuSection implements NavDrawerItem {

  public static final int SECTION_TYPE = 0;

  private String label;

  private NavMenuSection() {
    // instances are built through create
  }

  public static NavMenuSection create(String label) {
    NavMenuSection section = new NavMenuSection();
    section.label = label;
    return section;
  }

  @Override
  public int getId() {
    return 0;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public int getType() {
    return SECTION_TYPE;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }
}
