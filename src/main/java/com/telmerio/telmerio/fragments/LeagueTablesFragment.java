/*
 * Lists league tables for the current club's watched teams. On activity creation it sets an
 * empty-list message, a spacer footer and the adapter. It then reads ignored team ids and club
 * teams from the database and asks the API for tables, filling the adapter on success. preferences
 * is assigned before loadDBData and loadData, both of which read it.
 */
package com.telmerio.telmerio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteListFragment;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.LeagueTables;
import com.telmerio.telmerio.service.response.models.LeagueTablesResponse;
import com.telmerio.telmerio.ui.adapters.LeagueTablesAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeagueTablesFragment extends OrmLiteListFragment {

	List<Integer> ignoredTeamIds;
	List<DBClubTeam> teams;
	Preferences preferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.activity_with_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView empty = (TextView) getView().findViewById(R.id.list_empty);
		empty.setText("No league tables to display");
		getListView().setEmptyView(empty);
		
		View footer = new View(getActivity());
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20));
		// A 20 pixel tall, non-selectable spacer below the last table; it is added before
		// setListAdapter, since older Android versions reject footers added after an adapter is
		// set.
		getListView().addFooterView(footer, null, false);	
		
		setListAdapter(new LeagueTablesAdapter(getActivity()));
		
		preferences = new Preferences(getActivity());
		
		loadDBData();
		loadData();
	}

	public void loadDBData() {
		ignoredTeamIds = DatabaseHelper.getIgnoredTeamIds(getHelper(), preferences.getUserId(), preferences.getCurrentClubId());
		teams = DatabaseClubsHelper.getTeamsForClub(getHelper(), preferences.getCurrentClubId());
	}
	
	public void loadData() {
		List<Integer> watchedTeams = new ArrayList<>();
		// As in the fixtures list, team ids are gathered only when something is ignored, so with
		// no ignored teams the request sends an empty list; removal edits teams in place, so
		// loadDBData has to run before each call.
		if (ignoredTeamIds.size() > 0) {
			for (Integer id : ignoredTeamIds) {
				teams.remove(new DBClubTeam(id));
			}

			for (DBClubTeam team : teams) {
				watchedTeams.add(team.teamId);
			}
		}
		
		APIService<LeagueTablesResponse> api = new APIService<>(this.getActivity(), 
				LeagueTablesResponse.class, 
				new ServiceResponseHandler<LeagueTablesResponse>(getActivity()) {

					@Override
					public void onSuccess(LeagueTablesResponse model) {
						super.onSuccess(model);
						LeagueTablesAdapter adapter = (LeagueTablesAdapter) getListAdapter();
						adapter.setItems(model.leagueTables);
					}
					
					@Override
					public void onFinished() {
						super.onFinished();
					}
		});
		
		api.execute(new LeagueTables(preferences.getCurrentClubId(), watchedTeams));
	}
	

}
