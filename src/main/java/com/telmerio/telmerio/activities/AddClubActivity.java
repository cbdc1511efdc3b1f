/*
 * Lets the user find a club by name and join it. Typing is debounced through a Handler: each
 * change replaces the pending message, and 500 ms later a query of at least 3 characters is sent
 * to clubs.json and fills the dropdown. Picking a result sends a join request. On success the
 * membership is stored locally, and then my-network.json is fetched and written into the ORMLite
 * database before the screen closes. One non-cancelable progress dialog covers the join request
 * and the refresh that follows it.
 */
package com.telmerio.telmerio.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.DatabaseUsersHelper;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.models.Club;
import com.telmerio.telmerio.models.User;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.APIModel;
import com.telmerio.telmerio.service.request.models.AddClubModel;
import com.telmerio.telmerio.service.request.models.GenericRequestModel;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.service.response.models.ClubSearchResponse;
import com.telmerio.telmerio.service.response.models.MyNetworkResponse;
import com.telmerio.telmerio.ui.adapters.AddClubAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddClubActivity extends OrmLiteBaseActivity<DatabaseHelper> implements AdapterView.OnItemClickListener {

    /**
     * The only message type the lookup handler acts on; it is used both to post and to cancel a
     * pending lookup.
     */
    private final static int MESSAGE_TEXT_CHANGED = 0;


    /**
     * Spinner shown while a search request is running.
     */
    ProgressBar loading;
    private AutoCompleteTextView searchBox;
    private AddClubAdapter adapter;
    /**
     * Created together with the activity on the main thread, so its messages, and the view changes
     * they make, are handled on that thread.
     */
    private Handler clubLookupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_TEXT_CHANGED) {
                final String query = (String) msg.obj;
                // Hidden first, so a query shorter than 3 characters also clears a spinner left
                // from an earlier search.
                loading.setVisibility(View.GONE);
                // Fewer than 3 characters sends nothing; e.g. "ab" does nothing, while "abc"
                // queries clubs.json with name=abc.
                if (query.length() >= 3) {
                    loading.setVisibility(View.VISIBLE);
                    GenericRequestModel genericRequestModel = new GenericRequestModel("clubs.json");
                    genericRequestModel.addGetData("name", query);

                    APIService<ClubSearchResponse> service = new APIService<ClubSearchResponse>(
                            AddClubActivity.this, ClubSearchResponse.class, new
                            ServiceResponseHandler<ClubSearchResponse>(AddClubActivity.this) {

                                @Override
                                public void onSuccess(ClubSearchResponse model) {
                                    // The results replace the adapter contents, and the adapter's
                                    // filter is run with the same query before the dropdown is
                                    // shown.
                                    adapter.clear();
                                    adapter.addAll(model.clubs);
                                    adapter.getFilter().filter(query);
                                    searchBox.showDropDown();
                                    super.onSuccess(model);
                                }

                                @Override
                                public void onFinished() {
                                    super.onFinished();
                                    loading.setVisibility(View.GONE);
                                }
                            });
                    service.execute(genericRequestModel);

                }
            }
        }
    };
    private ProgressDialog progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TelmerioApplication) getApplication()).trackScreenView("MyNetwork - Add Club");
        setContentView(R.layout.activity_add_club);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        searchBox = (AutoCompleteTextView) findViewById(R.id.search_clubs_edit_text);
        loading = (ProgressBar) findViewById(R.id.club_auto_complete_progress);
        adapter = new AddClubAdapter(this);
        searchBox.setAdapter(adapter);
        searchBox.setOnItemClickListener(this);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change closes the dropdown and drops any pending lookup, so only text that
                // stays unchanged for 500 ms is searched; typing "abcd" quickly sends one request
                // for "abcd".
                searchBox.dismissDropDown();
                clubLookupHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                Message message = Message.obtain(
                        clubLookupHandler, MESSAGE_TEXT_CHANGED, searchBox.getText().toString());
                clubLookupHandler.sendMessageDelayed(message, 500);
            }
        });

        // Not cancelable, so the user cannot act while a join is in progress. It is dismissed on
        // failure, and on success just before the activity finishes.
        progress = new ProgressDialog(this);
        progress.setTitle("Attempting to join club");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    protected void onDestroy() {
        // A lookup still waiting for its 500 ms would otherwise run after the screen has gone.
        clubLookupHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    /**
     * Joins the clicked club in two requests. The first is the join itself for club.clubId; on
     * success the membership is saved and updateMyNetwork runs. The dialog shown here stays up
     * until that refresh ends or the join fails.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        progress.show();
        Preferences p = new Preferences(this);
        final int userId = p.getUserId();
        // Kept final so the callback can use the clicked club after the request returns.
        final Club club = adapter.getItem(position);
        APIService<BaseModel> service = new APIService<BaseModel>(this,
                BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {


            @Override
            public void onSuccess(BaseModel model) {
                // The membership row is written before the refresh, so it remains even if the
                // refresh then fails.
                DatabaseClubsHelper.addClubForUser(getHelper(), userId, club);
                updateMyNetwork();
            }

            @Override
            public void onFailure() {
                progress.dismiss();
                super.onFailure();
            }
        });
        service.execute(new AddClubModel(club.clubId));
    }

    /**
     * Fetches my-network.json and stores its user, clubs, club memberships, feed item types and
     * notifications in the local database, then closes the screen. On failure it only dismisses
     * the dialog, and the screen stays open.
     */
    public void updateMyNetwork() {
        GenericRequestModel requestModel = new GenericRequestModel("my-network.json");
        APIService<MyNetworkResponse> service = new APIService<MyNetworkResponse>(this,
                MyNetworkResponse.class,
                new ServiceResponseHandler<MyNetworkResponse>(this) {


                    @Override
                    public void onFailure() {
                        progress.dismiss();
                    }

                    @Override
                    public void onSuccess(MyNetworkResponse model) {
                        User user = model.data.user;
                        List<Club> clubs = model.data.clubs;
                        // A missing club list is treated as empty, so the club and membership
                        // updates still run, with no clubs.
                        if (clubs == null)
                            clubs = new ArrayList<Club>();

                        DatabaseHelper.addUpdateFeedItemTypes(getHelper(),
                                model.data.feedItemTypes);
                        // The user row is stored before the notifications and memberships, which
                        // are written against that user.
                        DatabaseUsersHelper.addUpdateUserFromLoginResponse(getHelper(), user);
                        DatabaseUsersHelper
                                .updateUserNotifications(getHelper(), user.userId,
                                        model.data.notifications);
                        DatabaseClubsHelper.addUpdateClubs(getHelper(), clubs);
                        DatabaseClubsHelper.updateClubMemberships(getHelper(), user, clubs);

                        progress.dismiss();
                        AddClubActivity.this.finish();

                    }
                }
        );
        service.execute(requestModel);

    }
}
