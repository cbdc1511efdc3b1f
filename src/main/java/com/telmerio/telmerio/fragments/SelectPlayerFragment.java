/*
 * Base for screens that pick one of the user's players at the current club and then open a
 * player-specific view, which each subclass supplies through showDetailView. Players are loaded
 * once in onCreate and listed together with their team names. When there is exactly one player,
 * the detail view opens at once without a tap. viewCount lets a screen with fewer than two players
 * close itself when it returns to the foreground, so it does not show a near-empty list.
 */
package com.telmerio.telmerio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.models.DBClubPlayer;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteListFragment;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.ui.adapters.PlayerSelectAdapter;

import java.util.HashMap;
import java.util.List;

abstract public class SelectPlayerFragment extends OrmLiteListFragment implements AdapterView.OnItemClickListener {
    /**
     * Counts resumes; with fewer than two players it only ever reaches 1.
     */
    int viewCount = 0;
    List<DBClubPlayer> players;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity();
        // Loaded once here; the list is not re-queried on resume.
        players = DatabaseClubsHelper.getPlayersAtClubForUser(getHelper(), Preferences.getCurrentClubId(context), Preferences.getUserId(context));

        if (players.size() == 1) {
            // Runs during onCreate, before the list view exists.
            showDetailView(players.get(0));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DBClubPlayer player = (DBClubPlayer) getListAdapter().getItem(position);
        showDetailView(player);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_select_player, null);
        getActivity().getActionBar().setTitle("Select Player");

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every team row in the database is mapped from teamId to name for the adapter's labels,
        // not only the teams at this club.
        List<DBClubTeam> teams = getHelper().getClubTeamDao().queryForAll();
        HashMap<Integer, String> teamsDict = new HashMap<>();
        for (DBClubTeam team : teams) {
            teamsDict.put(team.teamId, team.name);
        }

        setListAdapter(new PlayerSelectAdapter(getActivity(), players, teamsDict));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // E.g. with one player, onCreate opens the detail view and the first resume sets viewCount
        // to 1; when the user comes back, 1 > 0 and 1 < 2 hold, so the screen backs out. With zero
        // players it backs out the same way.
        if (viewCount > 0 && players.size() < 2) {
            getActivity().onBackPressed();
        }
        else {
            viewCount++;
        }
    }

    abstract public void showDetailView(DBClubPlayer player);
}
