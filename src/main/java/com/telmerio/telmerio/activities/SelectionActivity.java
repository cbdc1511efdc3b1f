/*
 * Lists a player's selections for a club, fetched with a SelectionsRequest built from the club and
 * player ids in the extras. Each row can be confirmed or used to message its manager.
 * confirmSelection and contactOrganiser are click handlers that take the row position from the
 * clicked view's tag. One progress dialog serves both the list load and confirmations: its title
 * is set per call, and it is dismissed when each request finishes.
 */
package com.telmerio.telmerio.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.Selection;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.ConfirmSelection;
import com.telmerio.telmerio.service.request.models.SelectionsRequest;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.service.response.models.SelectionResponse;
import com.telmerio.telmerio.ui.adapters.SelectionAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectionActivity extends ListActivity {

    /**
     * Each id is -1 when its extra is missing, and both are sent as-is in every request.
     */
    private int clubId, playerId;
    ProgressDialog progress;

    public static final String ARG_CLUB_ID = "ARG_CLUB_ID";
    public static final String ARG_PLAYER_ID = "ARG_PLAYER_ID";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track page view
        ((TelmerioApplication) getApplication()).trackScreenView("Selections");

        // Expose up
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Establish view
        setContentView(R.layout.activity_with_list);
        // The empty view shows whenever the adapter has no items, including before the first load
        // returns.
        getListView().setEmptyView(findViewById(R.id.list_empty));

        // Retrieve passed in properties
        clubId = getIntent().getIntExtra(ARG_CLUB_ID, -1);
        playerId = getIntent().getIntExtra(ARG_PLAYER_ID, -1);

        // Setup progress dialog
        progress = new ProgressDialog(this);
        progress.setMessage("Please be patient");
        progress.setCancelable(false);

        // Construct list adapter
        setListAdapter(new SelectionAdapter(this));

        // Load
        loadSelections();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void loadSelections() {
        progress.setTitle("Loading Selections");
        progress.show();

        final SelectionsRequest request = new SelectionsRequest(clubId, playerId);

        new APIService<>(this, SelectionResponse.class, new ServiceResponseHandler<SelectionResponse>(this) {
            @Override
            public void onFinished() {
                super.onFinished();
                progress.dismiss();
            }

            @Override
            public void onSuccess(SelectionResponse model) {
                super.onSuccess(model);

                // Replaces the adapter's items with the returned list.
                getListAdapter().setItems(model.selections);
            }
        }).execute(request);
    }

    public void confirmSelection(View v) {
        // The clicked view's tag must hold the row position as an Integer, which selects the item
        // in the adapter.
        int selectionIndex = (Integer) v.getTag();
        final Selection item = getListAdapter().getItem(selectionIndex);

        progress.setTitle("Confirming selection");
        progress.show();

        // Sends the fixture's official flag and fixture id together with the club and player ids.
        final ConfirmSelection request = new ConfirmSelection(clubId, playerId, item.fixture.official, item.fixture.fixtureId);
        new APIService<>(this, BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {
            @Override
            public void onSuccess(BaseModel model) {
                // The row is removed only on success, so a failed confirmation leaves it in the
                // list.
                getListAdapter().remove(item);
                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progress.dismiss();
            }
        }).execute(request);
    }

    public void contactOrganiser(View v) {
        int selectionIndex = (Integer)v.getTag();
        Selection item = getListAdapter().getItem(selectionIndex);

        // inject fixture details
        String nth = StringHelpers.getDayOrdinalSuffix(item.fixture.getDate().get(Calendar.DAY_OF_MONTH));
        // The suffix is quoted so SimpleDateFormat prints it literally instead of reading its
        // letters as pattern letters. If the helper gives "rd" for day 3, the pattern becomes
        // dd'rd' MMMM and prints "03rd March".
        SimpleDateFormat format = new SimpleDateFormat("dd'"+nth+"' MMMM");
        String date = format.format(item.fixture.getDate().getTime());
        // Builds a subject such as "Home Vs. Away - 03rd March" from the team fields as stored.
        String subject = String.format("%s Vs. %s - %s", item.fixture.homeTeam, item.fixture.awayTeam, date);

        Intent i = new Intent(SelectionActivity.this, MessagesComposeActivity.class);
        // The selection's manager is passed as the message recipient.
        i.putExtra("ARG_USER", item.manager);
        i.putExtra("ARG_SUBJECT", subject);
        startActivity(i);
    }

    @Override
    public SelectionAdapter getListAdapter() {
        return (SelectionAdapter) super.getListAdapter();
    }
}
