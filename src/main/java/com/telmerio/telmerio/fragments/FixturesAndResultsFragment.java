/*
 * Shows the club's fixtures and results in a list and opens a match detail screen when a fixture
 * row is tapped. On activity creation it wires the adapter and click handler, prepares a blocking
 * progress dialog, loads the user's ignored team ids and the club's teams from the database, then
 * requests fixtures from the API. loadDBData must run before loadFixtures, which reads both lists
 * to build the watched team ids. When the response arrives the adapter is filled, the list is
 * scrolled near the first upcoming fixture, and the dialog is dismissed once the request finishes.
 */
package com.telmerio.telmerio.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.MatchCentreDetailActivity;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteListFragment;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.models.Fixture;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.FixturesRequest;
import com.telmerio.telmerio.service.response.models.FixtureResultsResponse;
import com.telmerio.telmerio.ui.adapters.FixturesAndResultsAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.TimeZone;

public class FixturesAndResultsFragment extends OrmLiteListFragment {
	ProgressDialog progress;


	List<Integer> ignoredTeamIds;
	List<DBClubTeam> teams;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.activity_with_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TelmerioApplication)getActivity().getApplication()).trackScreenView("Match Centre");
		TextView empty = (TextView) getView().findViewById(R.id.list_empty);
		empty.setText("No fixtures or results to display");
		getListView().setEmptyView(empty);
		
		setListAdapter(new FixturesAndResultsAdapter(getActivity()));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Preferences preferences = new Preferences(getActivity());
				// Separator rows return no fixture, so only fixture rows start the detail
				// activity; the club id comes from preferences and the rest from the tapped
				// fixture.
				FixturesAndResultsAdapter.ItemContainer item = ((FixturesAndResultsAdapter)getListAdapter()).getItem(position);
				Fixture fixture = item.getFixture();
				if (fixture != null) {
					Intent intent = new Intent(FixturesAndResultsFragment.this.getActivity(), MatchCentreDetailActivity.class);
					intent.putExtra("ARGS_CLUB_ID", preferences.getCurrentClubId());
					intent.putExtra("ARGS_FIXTURE_ID", fixture.fixtureId);
					intent.putExtra("ARGS_OFFICIAL", fixture.official);
					intent.putExtra("ARGS_TEAM_ID", fixture.teamId);

					getActivity().startActivity(intent);
				}
			}
			
		});
		
		progress = new ProgressDialog(getActivity());
		progress.setTitle("Loading fixtures & results");
		progress.setMessage("Please be patient");
		// Not cancelable, so the dialog stays up until onFinished dismisses it.
		progress.setCancelable(false);
		
		loadDBData();
		this.loadFixtures();
	}

	public void loadDBData() {
		Preferences preferences = new Preferences(getActivity());
		ignoredTeamIds = DatabaseHelper.getIgnoredTeamIds(getHelper(), preferences.getUserId(), preferences.getCurrentClubId());
		teams = DatabaseClubsHelper.getTeamsForClub(getHelper(), preferences.getCurrentClubId());
	}
	
	public void loadFixtures() {
		this.progress.show();
		Preferences preferences = new Preferences(this.getActivity());
		List<Integer> watchedTeams = new ArrayList<>();
		// Watched ids are collected only when at least one team is ignored; with none ignored the
		// request carries an empty list. Removal edits the teams list itself, dropping each team
		// equal to a DBClubTeam built from an ignored id.
		if (ignoredTeamIds.size() > 0) {
			for (Integer id : ignoredTeamIds) {
				teams.remove(new DBClubTeam(id));
			}

			for (DBClubTeam team : teams) {
				watchedTeams.add(team.teamId);
			}
		}
		FixturesRequest request = new FixturesRequest(preferences.getCurrentClubId(), false, watchedTeams);
		APIService<FixtureResultsResponse> service = new APIService<FixtureResultsResponse>(getActivity(), FixtureResultsResponse.class,
				new ServiceResponseHandler<FixtureResultsResponse>(getActivity()) {

			@Override
			public void onSuccess(FixtureResultsResponse model) {
				FixturesAndResultsAdapter adapter = ((FixturesAndResultsAdapter)FixturesAndResultsFragment.this.getListAdapter());
				adapter.setItems(model.fixtures);
				
				// Scroll to the section before the first upcoming fixture
				Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				Deque<Integer> separatorStack = new ArrayDeque<>();
				// Collects separator positions until the first fixture dated at or after now in
				// GMT; if every fixture is in the past, all separators end up in the deque.
				for (int i = 0; i < adapter.getCount(); i++) {
					FixturesAndResultsAdapter.ItemContainer item = adapter.getItem(i);
					if (item.type == FixturesAndResultsAdapter.CELL_TYPE_FIXTURE) {
						if (item.getFixture().getDate().getTimeInMillis() >= today.getTimeInMillis()) {
							break;
						}
					} else {
						separatorStack.add(i);
					}
				}
				
				// The last separator heads the section holding the first upcoming fixture, so it
				// is dropped and the one before it selected. For rows [separator 0, past 1,
				// separator 2, past 3, separator 4, upcoming 5] the deque holds 0, 2, 4; 4 is
				// removed and the list scrolls to 2. With one separator or none the list is not
				// moved.
				if (separatorStack.size() > 1) {
					separatorStack.removeLast();
					int scrollTo = separatorStack.getLast();
					FixturesAndResultsFragment.this.getListView().setSelection(scrollTo);
				}
				
				super.onSuccess(model);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				FixturesAndResultsFragment.this.progress.dismiss();
			}
			
		});
		service.execute(request);
	}
}
