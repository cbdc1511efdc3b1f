/*
 * Lists the clubs the stored user belongs to, read through DatabaseClubsHelper, with the user's
 * roles passed along to the adapter and the clubs sorted by name. The list is rebuilt on each
 * resume, so clubs added from the options-menu entry that opens AddClubActivity appear on return.
 * Tapping a row casts the host to NavDrawerActivity and asks it to switch to that club, so the
 * fragment must be hosted by that activity.
 */
package com.telmerio.telmerio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.AddClubActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.models.DBClub;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteListFragment;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.ui.adapters.MyNetworkAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyNetworkFragment extends OrmLiteListFragment implements AdapterView.OnItemClickListener {

    public MyNetworkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the add-club item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_network_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        showClubs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Track screen view
        ((TelmerioApplication) getActivity().getApplication()).trackScreenView("My Network");

        getActivity().getActionBar().setTitle(getString(R.string.nav_item_network));
        getListView().setOnItemClickListener(this);

        // list_title and list_empty come from the layout inflated in onCreateView; getView returns
        // that layout here.
        TextView listTitle = (TextView)getView().findViewById(R.id.list_title);
        listTitle.setText(getString(R.string.my_network_clubs_title));

        TextView emptyList = (TextView)getView().findViewById(R.id.list_empty);
        emptyList.setText(getString(R.string.empty_list_my_network));
        // setX and setY take raw pixel positions, not density-scaled values.
        emptyList.setX(36);
        emptyList.setY(12);

        // ListView shows this view in place of the rows while the adapter is empty.
        getListView().setEmptyView(emptyList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ListFragment with its own layout needs a ListView with the platform list id in it,
        // because getListView looks it up there.
        return inflater.inflate(R.layout.activity_list_with_title, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds DBClub rows, and with no header a position maps directly to an adapter
        // item.
        DBClub club = (DBClub)getListAdapter().getItem(position);
        ((NavDrawerActivity)getActivity()).changeClub(club.clubId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.add_new_club:
                Intent intent = new Intent(getActivity(), AddClubActivity.class);
                startActivity(intent);
                result = true;
                break;
            default:
                // Other items go to the superclass, which returns false unless it handles them.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Builds a new adapter from the database on each call. The sort uses String.compareTo, which
     * is case-sensitive, so "Zeta" sorts before "alpha".
     */
    public void showClubs() {
        Preferences preferences = new Preferences(getActivity());

        List<DBClub> clubs = DatabaseClubsHelper.getClubsForUser(getHelper(), preferences.getUserId());
        Collections.sort(clubs, new Comparator<DBClub>() {
            @Override
            public int compare(DBClub lhs, DBClub rhs) {
                return lhs.clubName.compareTo(rhs.clubName);
            }
        });

        HashMap<Integer, String> roles = DatabaseClubsHelper.getRolesAtClubs(getHelper(), preferences.getUserId());

        setListAdapter(new MyNetworkAdapter(getActivity(), clubs, roles));
    }
}
