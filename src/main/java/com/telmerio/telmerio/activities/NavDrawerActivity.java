/*
 * Hosts the app's main screens as fragments behind a navigation drawer whose rows come from
 * getNavItems, with the current club's row and up to three other recently viewed clubs spliced in.
 * A row tap goes to selectItem, which either swaps in the row's fragment or passes the row's id to
 * onNavItemSelected for actions such as logout, feedback or a club switch. Shown screens are kept
 * in the activity's own backStack list, so Back puts back the stored fragment instance and
 * highlights its row again. Switching clubs records the view, rebuilds the rows, drops club-bound
 * screens from that list and then opens Home.
 */
package com.telmerio.telmerio.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.models.DBClub;
import com.telmerio.telmerio.database.models.DBClubPlayer;
import com.telmerio.telmerio.fragments.ActivityFeedFragment;
import com.telmerio.telmerio.fragments.AvailabilitySelectPlayerFragment;
import com.telmerio.telmerio.fragments.ClubEventsFragment;
import com.telmerio.telmerio.fragments.ClubSettingsFragment;
import com.telmerio.telmerio.fragments.InformationFragment;
import com.telmerio.telmerio.fragments.MatchCentrePagerFragment;
import com.telmerio.telmerio.fragments.MessagesPagerFragment;
import com.telmerio.telmerio.fragments.MyNetworkFragment;
import com.telmerio.telmerio.fragments.SelectionSelectPlayerFragment;
import com.telmerio.telmerio.helpers.ClubLogo;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.ui.navdrawer.NavDrawerAdapter;
import com.telmerio.telmerio.ui.navdrawer.NavDrawerItem;
import com.telmerio.telmerio.ui.navdrawer.NavMenuItem;
import com.telmerio.telmerio.ui.navdrawer.NavMenuSection;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NavDrawerActivity extends FragmentActivity
{
	public DrawerLayout mDrawerLayout;
	public ListView mDrawerList;
	public ActionBarDrawerToggle mDrawerToggle;
	public List<NavDrawerItem> menuItems;

	/**
	 * Prepended to the tag of each screen that needs a club, so removeClubItemsFromBackstack can
	 * find those entries by prefix.
	 */
	public static final String CLUB_FRAGMENT_PREFIX = "CLUB_FRAGMENT";

	/**
	 * Negative ids mark rows without a screen; onNavItemSelected checks them before treating an id
	 * as a club id.
	 */
	private static final int NOT_IMPLEMENTED = -1;
	private static final int ACTION_LOGOUT = -2;
	private static final int USER_VOICE = -3;

	/**
	 * Kept so other code can reach the Home and My Network rows by index; getNavItems reassigns
	 * both on each rebuild, so their index matches the current list.
	 */
	public NavMenuItem activityFeed;
	public NavMenuItem myNetwork;

	/**
	 * Obtained lazily by getHelper and released in onDestroy only if it was obtained.
	 */
	private DatabaseHelper databaseHelper = null;

	/**
	 * One remembered screen: the fragment instance to put back and the drawer row to highlight
	 * when it returns.
	 */
	public class BackStackEntry
	{
		public int menuPosition;
		public Fragment fragment;

		public BackStackEntry(int menuPosition, Fragment fragment)
		{
			this.menuPosition = menuPosition;
			this.fragment = fragment;
		}
	}

	/**
	 * Screens in the order they were last shown, keyed by tag; the last entry is the one on
	 * screen, and addToBackStack keeps at most one entry per tag.
	 */
	private List<Map.Entry<String, BackStackEntry>> backStack;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_hub);

		// Created before the selectItem call at the end of onCreate, since selectItem reads it
		// through getCurrentFragment.
		backStack = new ArrayList<Map.Entry<String, BackStackEntry>>();

		menuItems = getNavItems();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// set up the drawer's list view with items and click listener
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		NavDrawerAdapter navAdapter = new NavDrawerAdapter(this, R.layout.cell_navdrawer_item, menuItems);
		mDrawerList.setAdapter(navAdapter);

		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectItem(position);
			}
		});

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		)
		{
			public void onDrawerClosed(View view)
			{
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView)
			{
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Opens Home when a club id of zero or more is stored, and My Network when the stored id
		// is negative.
		selectItem(Preferences.getCurrentClubId(this) > -1 ? activityFeed.index : myNetwork.index);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware menu key toggles the drawer and returns true, so the key is not passed on.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
			{
				mDrawerLayout.closeDrawer(mDrawerList);
			} else
			{
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (databaseHelper != null)
		{
			// ORMLite counts helper users; this single release balances the one getHelper fetch
			// made while databaseHelper was null.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		invalidateOptionsMenu();
		// With one kept screen or none, Back is left to the platform's default handling.
		if (backStack.size() < 2)
		{
			super.onBackPressed();
		} else
		{
			// Remove current screen from backstack
			backStack.remove(backStack.size() - 1);

			// Show previous one
			final BackStackEntry entry = backStack.get(backStack.size() - 1).getValue();
			mDrawerList.post(new Runnable()
			{
				public void run()
				{
					mDrawerList.setItemChecked(entry.menuPosition, true);
					mDrawerList.setSelection(entry.menuPosition);
				}
			});
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();

			// Reuses the stored instance, so the previous screen comes back as the same fragment
			// object rather than a new one.
			ft.replace(R.id.content_frame, entry.fragment);

			/* Commit the transaction */
			ft.commit();
		}
	}

	public void selectItem(int position)
	{
		// try to construct the item at position, pass the ID to
		// onNavItemSelected if there is no default fragment
		final NavDrawerItem rawItem = menuItems.get(position);
		// Section headers are not NavMenuItem, so tapping one changes nothing and leaves the
		// drawer open.
		if (rawItem instanceof NavMenuItem)
		{
			final NavMenuItem selectedMenuItem = (NavMenuItem) rawItem;
			if (selectedMenuItem.getFragmentClass() != null)
			{
				// If we're already viewing this, then stop!
				if (getCurrentFragment() != null && getCurrentFragment().getClass().equals(selectedMenuItem.getFragmentClass()))
					return;

				int clubId = Preferences.getCurrentClubId(this);

				// Club screens are refused while the stored club id is negative, leaving the
				// drawer open.
				if (selectedMenuItem.requiresClub && clubId < 0)
				{
					Toast.makeText(this, getString(R.string.no_club_selected), Toast.LENGTH_LONG).show();
					return;
				}

				// Rows marked requiresPlayer, Selection and Availability, also need at least one
				// player record for this user at the current club.
				if (selectedMenuItem.requiresPlayer)
				{
					List<DBClubPlayer> players = DatabaseClubsHelper.getPlayersAtClubForUser(getHelper(), Preferences.getCurrentClubId(this), Preferences.getUserId(this));
					if (players.size() < 1)
					{
						Toast.makeText(NavDrawerActivity.this, "You are not a player at this club", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fragment = null;
				try
				{
					// Each selection builds a fresh fragment by reflection, so the row's fragment
					// class needs a public no-argument constructor.
					fragment = (Fragment) selectedMenuItem.getFragmentClass().newInstance();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Example: Home is a club screen, so its tag is CLUB_FRAGMENT followed by the
				// fragment's full class name, while My Network's tag is the class name alone.
				String fragmentTag = fragment.getClass().getName();
				if (selectedMenuItem.requiresClub)
				{
					fragmentTag = CLUB_FRAGMENT_PREFIX + fragmentTag;
				}
				// Recorded before the transaction, so getCurrentFragment already returns the new
				// screen.
				addToBackStack(fragmentTag, fragment, selectedMenuItem.index);
				FragmentTransaction ft = fragmentManager.beginTransaction();

				/* Define the replacement based on the fragment type */
				ft.replace(R.id.content_frame, fragment);

				/* Commit the transaction */
				ft.commit();
			} else
			{
				// Rows without a screen hand their id, either a negative action constant or a club
				// id, to onNavItemSelected.
				onNavItemSelected(selectedMenuItem.getId());
			}

			// update selected item, then close the drawer. An item without a screen leaves the
			// highlight to the screen it opens: a club switch has highlighted Home already.
			if (selectedMenuItem.getFragmentClass() != null)
			{
				mDrawerList.post(new Runnable()
				{
					@Override
					public void run()
					{
						mDrawerList.setItemChecked(selectedMenuItem.index, true);
						mDrawerList.setSelection(selectedMenuItem.index);

					}
				});
			}

			// Every accepted selection ends with the drawer closed.
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
				mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	public void removeClubItemsFromBackstack()
	{
		// Matches are collected first and removed after the loop, so removals do not shift the
		// indices the loop is still walking.
		List<Map.Entry<String, BackStackEntry>> toRemove = new ArrayList<>();
		for (int i = 0; i < backStack.size(); i++)
		{
			Map.Entry<String, BackStackEntry> entry = backStack.get(i);
			if (entry.getKey().startsWith(CLUB_FRAGMENT_PREFIX))
			{
				toRemove.add(entry);
			}
		}
		for (Map.Entry<String, BackStackEntry> entry : toRemove)
			backStack.remove(entry);
	}

	public Fragment getCurrentFragment()
	{
		// Null before anything has been shown, which lets selectItem open any screen.
		return backStack.size() == 0 ? null : backStack.get(backStack.size() - 1).getValue().fragment;
	}

	public List<NavDrawerItem> getNavItems()
	{
		List<NavDrawerItem> menu = new ArrayList<NavDrawerItem>();

		myNetwork = NavMenuItem.create(getString(R.string.nav_item_network), "ic_my_network_light", this, MyNetworkFragment.class, false);
		activityFeed = NavMenuItem.create(getString(R.string.nav_item_home), "ic_home_light", this, ActivityFeedFragment.class, true);

		menu.add(NavMenuSection.create(getString(R.string.nav_section_telmerio)));
		menu.add(activityFeed);
		menu.add(NavMenuItem.create(getString(R.string.nav_item_matches), "ic_match_centre_light", this, MatchCentrePagerFragment.class, true));
		menu.add(NavMenuItem.create(getString(R.string.nav_item_selection), "ic_selection_light", this, SelectionSelectPlayerFragment.class, true).requiresPlayer());
		menu.add(NavMenuItem.create(getString(R.string.nav_item_availability), "ic_availability_light", this, AvailabilitySelectPlayerFragment.class, true).requiresPlayer());
		menu.add(NavMenuItem.create(getString(R.string.nav_item_events), "ic_events_light", this, ClubEventsFragment.class, true));
		menu.add(NavMenuItem.create(getString(R.string.nav_item_settings), "ic_settings_light", this, ClubSettingsFragment.class, true));

		menu.add(NavMenuSection.create(getString(R.string.nav_section_account)));
		menu.add(myNetwork);
		menu.add(NavMenuItem.create(getString(R.string.nav_item_messages), "ic_messages_light", this, MessagesPagerFragment.class, false));
		menu.add(NavMenuItem.create(getString(R.string.nav_item_logout), "ic_logout_light", this, ACTION_LOGOUT));

		menu.add(NavMenuSection.create(getString(R.string.nav_section_more)));
		menu.add(NavMenuItem.create(getString(R.string.nav_item_info), "ic_information_light", this, InformationFragment.class, false));
		menu.add(NavMenuItem.create(getString(R.string.nav_item_feedback), "ic_feedback_light", this, USER_VOICE));

        Preferences p = new Preferences(this);

        // Up to four most recent clubs for the user; the first is taken as the selected club and
        // the rest become the other-club rows.
        List<DBClub> clubHistory = DatabaseClubsHelper.getRecentClubViews(getHelper(), p.getUserId(), 4);

        if (clubHistory.size() > 0)
        {
            DBClub selected = clubHistory.remove(0);
            if (clubHistory.size() > 0)
            {
                // Position 11 holds the More section header at this point, so the Other clubs
                // header and up to three club rows are inserted just before it.
                int i = 11;
                menu.add(i++, NavMenuSection.create(getString(R.string.nav_section_other_clubs)));
                for (DBClub club : clubHistory)
                {
                    menu.add(i++, NavMenuItem.create(club.clubName, new ClubLogo(club.primaryColour, club.secondaryColour), this, club.clubId));
                }
            }
            // Inserted last at position 1 so the insertions at 11 are not thrown off; this pushes
            // every later row down by one. Example with four recent clubs: current club 1, Home 2,
            // Logout 11, Other clubs header 12, clubs 13 to 15, More header 16, Info 17, Feedback
            // 18.
            menu.add(1, NavMenuItem.create(selected.clubName, new ClubLogo(selected.primaryColour, selected.secondaryColour), this, selected.clubId).showSubTitle());
        }

        // Each item's index is its list position, which selectItem and the drawer's checked row
        // rely on; section headers get none.
        for(int i = 0; i < menu.size(); i++)
        {
            NavDrawerItem item = menu.get(i);
            if(!(item instanceof NavMenuSection))
                ((NavMenuItem)item).setIndex(i);
        }

        return menu;
	}

	public void updateClubHistoryNavItems()
	{
		// Rebuilding also replaces activityFeed and myNetwork with new rows carrying the updated
		// indices.
		menuItems = getNavItems();

		NavDrawerAdapter navAdapter = new NavDrawerAdapter(this, R.layout.cell_navdrawer_item, menuItems);
		mDrawerList.setAdapter(navAdapter);

		// The rows have moved, so each screen kept for Back follows its own row.
		for (Map.Entry<String, BackStackEntry> entry : backStack)
			for (NavDrawerItem item : menuItems)
				if (item instanceof NavMenuItem && ((NavMenuItem) item).getFragmentClass() == entry.getValue().fragment.getClass())
					entry.getValue().menuPosition = ((NavMenuItem) item).index;
	}

	/**
	 * Action constants are checked first; any other id is a club id, where the current club's row
	 * opens My Network and another club's row switches to that club.
	 */
	protected void onNavItemSelected(int id)
	{
		Preferences p = new Preferences(this);
		int currentClubId = p.getCurrentClubId();
		if (id == NOT_IMPLEMENTED)
		{
			Toast.makeText(this, "This view has not been implemented", Toast.LENGTH_SHORT).show();
		} else if (id == USER_VOICE)
		{
			UserVoice.launchUserVoice(this);
		} else if (id == ACTION_LOGOUT)
		{
			p.logout();
		} else if (id == currentClubId)
		{
			showMyNetwork();
		} else
		{
			changeClub(id);
		}
	}

	/**
	 * Hands out one ORMLite helper per activity, fetched on first use.
	 */
	protected DatabaseHelper getHelper()
	{
		if (databaseHelper == null)
		{
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	public void showMyNetwork()
	{
		selectItem(myNetwork.index);
	}

	/**
	 * Example: with Home, Matches, Events kept and Matches chosen again, the old Matches entry is
	 * removed and a new one appended, giving Home, Events, Matches, so Back then shows Events.
	 */
	public void addToBackStack(String tag, Fragment f, int position)
	{
		int previousInstance = -1;
		for (int i = 0; i < backStack.size(); i++)
		{
			// Only the first entry whose key starts with the tag is found and removed.
			if (backStack.get(i).getKey().startsWith(tag))
			{
				previousInstance = i;
				break;
			}
		}

		// If this is a duplicate, then remove it; this is so we can maintain navigation order
		if (previousInstance > -1)
			backStack.remove(previousInstance);

		backStack.add(new AbstractMap.SimpleEntry<String, BackStackEntry>(tag, new BackStackEntry(position, f)));
	}

	/**
	 * Order matters: the rows are rebuilt before selectItem so activityFeed.index points into the
	 * new list, and club screens are dropped first so the old club's Home is no longer current and
	 * selectItem does not stop as if already viewing it.
	 */
	public void changeClub(int clubId)
	{
		Preferences p = new Preferences(this);
		// Logs the view that getRecentClubViews reads when the rows are rebuilt below.
		DatabaseClubsHelper.addClubView(getHelper(), p.getUserId(), clubId);

		p.setCurrentClubId(clubId);

		updateClubHistoryNavItems();
		removeClubItemsFromBackstack();
		selectItem(activityFeed.index);
	}
}
