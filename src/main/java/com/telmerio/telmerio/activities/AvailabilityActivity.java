/*
 * Shows one player's availability per match day for a club, and lets the player's extra teams be
 * edited. The club and player ids come from intent extras. onCreate loads the club's teams from
 * the local database, leaving out the player's own team. loadAvailability fills the list and the
 * set of extra-team ids from the server. showSettings offers the remaining teams as checkboxes,
 * and updateSelectedTeams sends the checked set and then reloads.
 */
package com.telmerio.telmerio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseListActivity;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.models.DBClubPlayer;
import com.telmerio.telmerio.database.models.DBClubTeam;
import com.telmerio.telmerio.models.ExtraTeam;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.APIModel;
import com.telmerio.telmerio.service.request.models.PlayerAvailabilityRequest;
import com.telmerio.telmerio.service.request.models.ReplaceExtraTeamsRequest;
import com.telmerio.telmerio.service.response.models.AvailabilityResponse;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.ui.adapters.AvailabilityAdapter;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityActivity extends
        OrmLiteBaseListActivity<DatabaseHelper> {


    /**
     * Intent extra keys; a missing extra gives -1.
     */
    public static final String ARG_CLUB_ID = "ARG_CLUB_ID";
    public static final String ARG_PLAYER_ID = "ARG_PLAYER_ID";

    public DBClubPlayer player;
    /**
     * The club's teams other than the player's own. It is built once in onCreate and the settings
     * dialog uses it by index as its list of choices.
     */
    public List<DBClubTeam> clubTeams;
    /**
     * Ids of the player's extra teams from the last successful load; it stays empty until
     * loadAvailability succeeds.
     */
    public List<Integer> playerExtraTeams;
    private int clubId;
    private int playerId;
    /**
     * Shared by loading and saving, and not cancelable.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TelmerioApplication) getApplication()).trackScreenView("Availability");
        setContentView(R.layout.activity_with_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        clubId = getIntent().getIntExtra(ARG_CLUB_ID, -1);
        playerId = getIntent().getIntExtra(ARG_PLAYER_ID, -1);
        clubTeams = DatabaseClubsHelper.getTeamsForClub(getHelper(), clubId);
        player = getHelper().getClubPlayersDao().queryForId(playerId);
        playerExtraTeams = new ArrayList<Integer>();
        int playerClubTeamIdx = -1;
        // Finds the player's own team and removes it by index, so it is never offered as an extra
        // team; e.g. teams [10, 12, 15] with player team 12 leave [10, 15]. If no team matches,
        // the list is unchanged.
        for (int i = 0; i < clubTeams.size(); i++) {
            if (clubTeams.get(i).teamId == player.teamId) {
                playerClubTeamIdx = i;
                break;
            }
        }
        if (playerClubTeamIdx > -1)
            clubTeams.remove(playerClubTeamIdx);

        setListAdapter(new AvailabilityAdapter(this, clubId, playerId));
        getListView().setEmptyView(findViewById(R.id.list_empty));
        progress = new ProgressDialog(this);
        progress.setTitle("Loading availability");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);

        // Called last, because it shows the progress dialog, which must already exist.
        loadAvailability();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.main_menu_settings:
                showSettings();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_settings_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Requests the player's match days for the club, gives them to the adapter and rebuilds
     * playerExtraTeams from the response. The dialog is dismissed in onFinished.
     */
    public void loadAvailability() {
        progress.show();
        PlayerAvailabilityRequest model = new PlayerAvailabilityRequest(clubId, playerId);
        APIService<AvailabilityResponse> service = new APIService<AvailabilityResponse>(this,
                AvailabilityResponse.class, new ServiceResponseHandler<AvailabilityResponse>(this) {


            @Override
            public void onSuccess(AvailabilityResponse model) {
                ((AvailabilityAdapter) getListAdapter()).setItems(model.matchDays);
                // Cleared before it is refilled, so a reload drops teams the server no longer
                // returns; null extraTeams leaves the list empty.
                playerExtraTeams.clear();
                if(model.dataAttributes.extraTeams != null) {
                    for (ExtraTeam et : model.dataAttributes.extraTeams) {
                        playerExtraTeams.add(et.teamId);
                    }
                }
                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                progress.dismiss();
                super.onFinished();
            }
        });
        service.execute(model);
    }

    /**
     * Opens a multi-choice dialog of clubTeams, pre-checking each team whose id is in
     * playerExtraTeams. Done sends the whole checked set and Cancel discards the changes.
     */
    public void showSettings() {
        // Shows a toast instead of the dialog when the club has no team besides the player's own.
        if (clubTeams == null || clubTeams.size() == 0) {
            Toast.makeText(this, "No extra teams", Toast.LENGTH_SHORT).show();
        } else {
            CharSequence[] teamArray = new CharSequence[clubTeams.size()];
            // Indexed like clubTeams and teamArray, so on Done position i maps back to
            // clubTeams.get(i).teamId. The listener records each toggle here.
            final boolean[] selectedTeams = new boolean[clubTeams.size()];
            for (int i = 0; i < clubTeams.size(); i++) {
                DBClubTeam team = clubTeams.get(i);
                teamArray[i] = team.name;
                selectedTeams[i] = playerExtraTeams.contains(team.teamId);
            }
            DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    selectedTeams[which] = isChecked;
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle("Teams")
                    .setMultiChoiceItems(teamArray, selectedTeams, multiChoiceListener)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Integer> teamIds = new ArrayList<Integer>();
                            for (int i = 0; i < selectedTeams.length; i++) {
                                if (selectedTeams[i])
                                    teamIds.add(clubTeams.get(i).teamId);
                            }
                            // Sends the full selection, e.g. indices 0 and 2 of teams [10, 15, 20]
                            // send [10, 20]; an empty selection is sent too.
                            updateSelectedTeams(teamIds);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Replaces the player's extra teams on the server with exactly the given ids. On success it
     * reloads availability, so playerExtraTeams reflects the saved set.
     */
    public void updateSelectedTeams(List<Integer> teams) {
        progress.show();
        ReplaceExtraTeamsRequest model = new ReplaceExtraTeamsRequest(clubId, playerId, teams);
        APIService<BaseModel> service = new APIService<BaseModel>(this,
                BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {


            @Override
            public void onSuccess(BaseModel model) {
                super.onSuccess(model);
                Log.d("Telmerio - update selected teams", "Success");
                loadAvailability();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progress.dismiss();
            }
        });
        service.execute(model);
    }

}
