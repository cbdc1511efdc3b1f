/*
 * Builds a settings screen of checkboxes that let the current user mute feed items for the current
 * club, with one row per club team and one per feed item type. onCreateView reads the user's
 * ignored feeds once and splits them into ignored team ids and ignored activity keys. It then
 * ticks each box whose team or type is not in those lists. Each checkbox carries a ViewTag naming
 * its kind and key, and the fragment itself is the listener, so every later tick or untick goes
 * through onCheckedChanged into ignoreFeed or unIgnoreFeed, which write to the database at once.
 */
package com.telmerio.telmerio.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.models.DBClub;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.database.models.DBFeedItemType;
import com.telmerio.telmerio.database.models.DBUserIgnoredFeed;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteFragment;
import com.telmerio.telmerio.helpers.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ClubSettingsFragment extends OrmLiteFragment implements CompoundButton.OnCheckedChangeListener {

	Preferences preferences;
	private LinearLayout teamsLayout;
	private LinearLayout activityTypesLayout;
	private DBClub club;
	private LayoutInflater inflater;
	/**
	 * Sets the state of the ignored feed object
	 * @param checkBox Checkbox whose tag contains the type and ID of the feed item
	 * @param checked Whether the feed should be shown (unchecked ignores it)
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
		// The tag is set on every checkbox built in onCreateView, so the cast holds for each box
		// this listener is attached to.
		ViewTag tag = (ViewTag)checkBox.getTag();
		if (checked) {
			unIgnoreFeed(tag);
		} else {
			ignoreFeed(tag);
		}
	}

	public enum SETTING_TYPE {
		TEAM,
		CLUB,
	}

	/**
	 * Records which database row a checkbox controls: a TEAM tag fills only teamId and a CLUB tag
	 * fills only settingKey, leaving the other field at 0 or null.
	 */
	class ViewTag {
		public SETTING_TYPE type;
		public int teamId;
		public String settingKey;

		ViewTag(int teamId) {
			this.type = SETTING_TYPE.TEAM;
			this.teamId = teamId;
		}

		ViewTag(String key) {
			this.type = SETTING_TYPE.CLUB;
			this.settingKey = key;
		}
	}

	/**
	 * Chooses the ignoreFeed overload by tag type, keying CLUB tags by their string key and TEAM
	 * tags by team id, both under the user and club read from preferences; preferences is set in
	 * onCreateView, which runs before any checkbox exists to call this.
	 */
	public void ignoreFeed(ViewTag tag) {
		switch (tag.type) {
			case CLUB:
				DatabaseHelper.ignoreFeed(getHelper(), preferences.getUserId(), preferences. getCurrentClubId(), tag.settingKey);
				break;
			case TEAM:
				DatabaseHelper.ignoreFeed(getHelper(), preferences.getUserId(), preferences. getCurrentClubId(), tag.teamId);
				break;
		}
	}

	/**
	 * Mirror of ignoreFeed, removing the ignore entry for the same user, club and key or team id.
	 */
	public void unIgnoreFeed(ViewTag tag) {
		switch (tag.type) {
			case CLUB:
				DatabaseHelper.unIgnoreFeed(getHelper(), preferences.getUserId(), preferences. getCurrentClubId(), tag.settingKey);
				break;
			case TEAM:
				DatabaseHelper.unIgnoreFeed(getHelper(), preferences.getUserId(), preferences. getCurrentClubId(), tag.teamId);
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TelmerioApplication)getActivity().getApplication()).trackScreenView("Club Settings");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		preferences = new Preferences(getActivity());
		club = DatabaseClubsHelper.getClub(getHelper(), preferences.getCurrentClubId());

		View result = inflater.inflate(R.layout.fragment_club_settings, null);

		ActionBar actionBar = this.getActivity().getActionBar();
		actionBar.setTitle(getString(R.string.club_settings_title));

		teamsLayout = (LinearLayout)result.findViewById(R.id.settings_teams_layout);
		activityTypesLayout = (LinearLayout)result.findViewById(R.id.settings_activity_types_layout);
		LayoutInflater cellInflater = LayoutInflater.from(getActivity());

		// Uses club.clubId from the loaded club, so getClub has to return a club for the current
		// club id before any rows can be built.
		List<DBUserIgnoredFeed> ignoredFeeds = DatabaseHelper.getIgnoredFeeds(getHelper(), preferences.getUserId(), club.clubId);
		List<String> ignoredActivityFeeds = new ArrayList<>();
		List<Integer> ignoredTeamFeeds = new ArrayList<>();
		// Feeds of any type other than ACTIVITY_FEED or TEAM fall through the switch and affect no
		// checkbox.
		for (DBUserIgnoredFeed feed : ignoredFeeds) {
			switch (feed.type) {
				case ACTIVITY_FEED:
					ignoredActivityFeeds.add(feed.key);
					break;
				case TEAM:
					ignoredTeamFeeds.add(feed.teamId);
					break;
			}
		}

		List<DBClubTeam> clubTeams = DatabaseClubsHelper.getTeamsForClub(getHelper(), club.clubId);

		for (DBClubTeam team : clubTeams) {
			View settingsCell = cellInflater.inflate(R.layout.cell_club_setting, teamsLayout, false);
			TextView name = (TextView) settingsCell.findViewById(R.id.club_setting_name);
			CheckBox checkBox = (CheckBox) settingsCell.findViewById(R.id.club_setting_selected);
			name.setText(team.name);
			// The box is checked first and only then is the listener attached, so restoring the
			// saved state does not fire onCheckedChanged and write back to the database.
			checkBox.setChecked(!ignoredTeamFeeds.contains(team.teamId));
			checkBox.setOnCheckedChangeListener(this);
			ViewTag tag = new ViewTag(team.teamId);
			checkBox.setTag(tag);

			teamsLayout.addView(settingsCell);
		}

		List<DBFeedItemType> feedTypes = DatabaseHelper.getFeedItemTypes(getHelper());

		for (DBFeedItemType item : feedTypes) {
			View settingsCell = cellInflater.inflate(R.layout.cell_club_setting, activityTypesLayout, false);
			TextView name = (TextView) settingsCell.findViewById(R.id.club_setting_name);
			CheckBox checkBox = (CheckBox) settingsCell.findViewById(R.id.club_setting_selected);
			name.setText(item.name);
			// Same order as the team rows: a type whose key is in ignoredActivityFeeds starts as
			// an empty box, and a later tick calls unIgnoreFeed with that key.
			checkBox.setChecked(!ignoredActivityFeeds.contains(item.key));
			checkBox.setOnCheckedChangeListener(this);
			ViewTag tag = new ViewTag(item.key);
			checkBox.setTag(tag);

			activityTypesLayout.addView(settingsCell);
		}

		return result;
	}
}
