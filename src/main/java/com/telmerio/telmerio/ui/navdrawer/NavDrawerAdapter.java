/*
 * Adapts NavDrawerItem entries for the drawer's ListView. The row layout is picked by item class,
 * and each item's getType is reported as its view type so recycled rows match. Menu rows use the
 * layout given to the constructor and headings use cell_navdrawer_section. Any item whose
 * isEnabled is false cannot be clicked.
 */
package com.telmerio.telmerio.ui.navdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerio.telmerio.R;

import java.util.List;

/**
 * Rows of the navigation drawer: menu items from the given layout, section headings from
 * cell_navdrawer_section.
 */
public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

  private LayoutInflater inflater;
  private int itemLayout;

  public NavDrawerAdapter(Context context, int textViewResourceId, List<NavDrawerItem> objects) {
    super(context, textViewResourceId, objects);
    this.inflater = LayoutInflater.from(context);
    // The ArrayAdapter text view id doubles as the layout for menu rows.
    this.itemLayout = textViewResourceId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    NavDrawerItem item = getItem(position);
    // The layout is chosen by class, but recycling goes by getType. A NavMenuItem's type must
    // therefore differ from NavMenuSection.SECTION_TYPE, or a heading row could be handed back to
    // fill a menu item.
    if (item instanceof NavMenuItem) {
      NavMenuItem menuItem = (NavMenuItem) item;
      if (convertView == null) {
        convertView = inflater.inflate(itemLayout, parent, false);
      }
      ImageView icon = (ImageView) convertView.findViewById(R.id.navmenuitem_icon);
      // Club rows carry a bitmap, and other rows use an icon resource id.
      if (menuItem.isClubCell) {
        icon.setImageBitmap(menuItem.getBitmapIcon());
      } else {
        icon.setImageResource(menuItem.getIcon());
      }
      ((TextView) convertView.findViewById(R.id.navmenuitem_label)).setText(menuItem.getLabel());
      convertView.findViewById(R.id.navmenuitem_subtitle).setVisibility(menuItem.showSubtitle ? View.VISIBLE : View.GONE);
    } else {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.cell_navdrawer_section, parent, false);
      }
      ((TextView) convertView.findViewById(R.id.navmenusection_label)).setText(item.getLabel());
    }
    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    // Every value getType returns must be 0 or 1 for the ListView's view recycler.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position).getType();
  }

  @Override
  public boolean isEnabled(int position) {
    return getItem(position).isEnabled();
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes the ListView ask isEnabled for each row, which keeps headings
    // unclickable.
    return false;
  }
}
