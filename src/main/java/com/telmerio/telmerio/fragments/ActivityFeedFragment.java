/*
 * Builds an activity feed request from the club ID and the user's ignore list, then shows the
 * returned items in a pull-to-refresh list. onCreateView takes the club ID from the fragment
 * arguments, or from Preferences when there are none. onActivityCreated then calls loadDBData
 * before any loadData call, because loadData reads the ignore lists, club teams and feed types
 * that loadDBData fills. loadData turns those shared lists into the watched team IDs and feed keys
 * of an ActivityRequest, and each successful response replaces the adapter's items.
 */
package com.telmerio.telmerio.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.database.models.DBFeedItemType;
import com.telmerio.telmerio.database.models.DBUserIgnoredFeed;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteFragment;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.ActivityRequest;
import com.telmerio.telmerio.service.response.models.ActivityFeedResponse;
import com.telmerio.telmerio.ui.adapters.ActivityFeedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the club's activity feed, leaving out the teams and feed types the user has ignored.
 */
public class ActivityFeedFragment extends OrmLiteFragment {
    public static final String CLUB_ID_ARG = "club_id";
    PullToRefreshListView listView;
    ProgressDialog progress;
    ActivityFeedAdapter adapter;
    private int clubId;
    List<DBClubTeam> clubTeams;
    List<DBFeedItemType> feedItemTypes;
    List<String> ignoredActivityFeeds = new ArrayList<>();
    List<Integer> ignoredTeamFeeds = new ArrayList<>();

    /**
     * Stores the club ID under CLUB_ID_ARG, which onCreateView reads in preference to the current
     * club saved in Preferences.
     */
    public static ActivityFeedFragment newInstance(int clubId) {
        ActivityFeedFragment frag = new ActivityFeedFragment();
        Bundle args = new Bundle();
        args.putInt(CLUB_ID_ARG, clubId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getActionBar().setTitle(getString(R.string.nav_item_home));
        View v = inflater.inflate(R.layout.fragment_activity_feed, null);

        // A fragment built without arguments, rather than through newInstance, falls back to the
        // user's current club.
        if (getArguments() != null) {
            clubId = getArguments().getInt(CLUB_ID_ARG);
        } else {
            Preferences p = new Preferences(getActivity());
            clubId = p.getCurrentClubId();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TelmerioApplication) getActivity().getApplication()).trackScreenView("Activity Feed");

        adapter = new ActivityFeedAdapter(getActivity());
        listView = (PullToRefreshListView) getView().findViewById(R.id.activity_feed_list);

        // Mode BOTH lets a pull in either direction fire the listener, and each refresh calls
        // loadData without forcing the cache.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        listView.setAdapter(adapter);
        listView.setEmptyView(getView().findViewById(R.id.list_empty));
        listView.setSaveEnabled(false);

        progress = new ProgressDialog(getActivity());
        progress.setTitle("Loading activity feed");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);
        progress.show();

        // loadDBData must run first, since both loadData calls read its lists. The first call
        // serves the cached response when a cache file exists for the request, and the second does
        // not force the cache. Both requests share one progress dialog, so the first to finish
        // dismisses it.
        loadDBData();
        loadData(true);
        loadData(false);
    }

    public void loadDBData() {
        Preferences p = new Preferences(getActivity());
        List<DBUserIgnoredFeed> ignoredFeeds = DatabaseHelper.getIgnoredFeeds(getHelper(), p.getUserId(), clubId);

        // Each ignored row goes into one of the two lists according to its type; the switch has no
        // default branch.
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

        clubTeams = DatabaseClubsHelper.getTeamsForClub(getHelper(), clubId);
        feedItemTypes = DatabaseHelper.getFeedItemTypes(getHelper());
    }

    public void loadData(boolean forceCache) {
        List<Integer> watchedTeams = new ArrayList<>();

        // Watched teams are the club's teams minus the ignored ones, matched through
        // DBClubTeam.equals on teamId; with teams 1, 2 and 3 and team 2 ignored, watchedTeams
        // becomes [1, 3]. When no team is ignored, watchedTeams stays empty. The removals change
        // clubTeams itself, so they carry over into later calls, and removing a team that is
        // already gone leaves the list unchanged.
        if (ignoredTeamFeeds.size() > 0) {
            for (Integer id : ignoredTeamFeeds) {
                clubTeams.remove(new DBClubTeam(id));
            }

            for (DBClubTeam team : clubTeams) {
                watchedTeams.add(team.teamId);
            }
        }

        List<String> watchedFeeds = new ArrayList<>();

        // Feed types are filtered the same way, but DBFeedItemType compares keys ignoring case, so
        // an ignored key "Results" also removes a type with key "results".
        if (ignoredActivityFeeds.size() > 0) {
            for (String key : ignoredActivityFeeds) {
                feedItemTypes.remove(new DBFeedItemType(key));
            }

            for (DBFeedItemType item : feedItemTypes) {
                watchedFeeds.add(item.key);
            }
        }

        ActivityRequest model = new ActivityRequest(clubId, watchedTeams, watchedFeeds);
        APIService<ActivityFeedResponse> service = new APIService<>(getActivity(), ActivityFeedResponse.class, new ServiceResponseHandler<ActivityFeedResponse>(getActivity()) {
            @Override
            public void onSuccess(ActivityFeedResponse model) {
                // onFinished, on success or failure, dismisses the progress dialog and ends the
                // pull-to-refresh indicator.
                adapter.setItems(model.items);
                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progress.dismiss();
                listView.onRefreshComplete();
            }
        });

        // The cache is forced only when the caller asks for it and a cache file exists for this
        // exact request model; otherwise the request runs with the service's normal behaviour.
        if (forceCache && service.cacheFileExists(model)) {
            service.setForceCache();
        }
        service.execute(model);
    }
}
