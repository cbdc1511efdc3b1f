/*
 * Shows one club event: onCreate reads the club and event ids from the launching intent,
 * updateEvent fetches the event from the API and stores it and its attendees in the local
 * database, and displayEvent then fills the screen from that database rather than from the
 * response. The logged-in user is listed first, with a switch whose changes send an attending or
 * not-attending request and adjust the shown attendee count at once. The comments bar opens
 * ViewCommentsActivity with the eligibility data from the last response, and the comment count it
 * returns replaces the one shown.
 */
package com.telmerio.telmerio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.models.DBClubEvent;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.CommentsEligibility;
import com.telmerio.telmerio.models.User;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.ClubEventDetailModel;
import com.telmerio.telmerio.service.request.models.UpdateClubEventAttendeeStatusModel;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.service.response.models.ClubEventDetailResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ClubEventDetailActivity extends OrmLiteBaseActivity<DatabaseHelper> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra keys; both ids must be present and non-negative, or onCreate calls finish().
     */
    public static final String EVENT_ID_PARAM = "event_id";
    public static final String CLUB_ID_PARAM = "club_id";
    /**
     * Set only from a successful detail response; while it is null, displayEvent leaves the
     * comments bar untouched and a click passes null to the comments screen.
     */
    private CommentsEligibility commentsEligibility;
    private View commentsBar;
    private int eventId;
    private int clubId;
    /**
     * Number of stored attendees for the event, kept in step with the switch by onCheckedChanged
     * and shown by updateAttendeeCount.
     */
    private int attendeeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelmerioApplication application = (TelmerioApplication)getApplication();
        application.trackScreenView("Club Events - Detail");

        setContentView(R.layout.activity_club_event_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // getIntExtra returns -1 when an extra is missing, which the check below treats as
        // invalid.
        eventId = getIntent().getIntExtra(EVENT_ID_PARAM, -1);
        clubId = getIntent().getIntExtra(CLUB_ID_PARAM, -1);

        if (eventId < 0 || clubId < 0)
            finish();

        commentsBar = findViewById(R.id.club_event_comment_bar);
        commentsBar.setOnClickListener(viewCommentsClickListener);

        updateEvent();
    }

    public void updateEvent() {
        ClubEventDetailModel request = new ClubEventDetailModel(clubId, eventId);
        // The response is written to the database before super.onSuccess runs, and displayEvent is
        // called from onFinished, so the screen is built from whatever rows the database holds for
        // eventId when the handler finishes.
        new APIService<ClubEventDetailResponse>(this, ClubEventDetailResponse.class, new ServiceResponseHandler<ClubEventDetailResponse>(this) {

            @Override
            public void onSuccess(ClubEventDetailResponse model) {
                DatabaseClubsHelper.addUpdateClubEvent(getHelper(), model.event);
                DatabaseClubsHelper.addUpdateClubEventAttendees(getHelper(), model.event.eventId, model.event.attendees);
                commentsEligibility = model.event.commentsEligibility;
                super.onSuccess(model);
            }

            public void onFinished() {
                displayEvent();
            }
        }).execute(request);
    }

    public void displayEvent() {

        // Update the comments bar
        if (commentsEligibility != null) {
            commentsBar.setVisibility(View.VISIBLE);

            TextView commentCount = (TextView) findViewById(R.id.club_event_comments_count);
            // With a total of 1 this reads "1 Comment"; with 0 or 3 it reads "0 Comments" or "3
            // Comments".
            commentCount.setText(String.format("%d %s", commentsEligibility.total, commentsEligibility.total == 1 ? "Comment" : "Comments"));
        }

        // Fetch the event
        DBClubEvent event = getHelper().getClubEventsDao().queryForId(eventId);
        // No stored row for this id means there is nothing to show, so the screen closes.
        if (event == null) {
            finish();
            return;
        }

        TextView title = (TextView)findViewById(R.id.club_event_detail_title);
        TextView date = (TextView)findViewById(R.id.club_event_detail_date);
        TextView body = (TextView)findViewById(R.id.club_event_detail_body);
        ImageView image = (ImageView)findViewById(R.id.club_event_detail_image);

        String dateSuffix = StringHelpers.getDayOrdinalSuffix(event.getDate().get(Calendar.DAY_OF_MONTH));
        // The suffix is quoted inside the pattern so SimpleDateFormat prints it as literal text
        // after the day number instead of reading its letters as pattern fields.
        String eventDate = new SimpleDateFormat("EEEE d'" + dateSuffix + "' MMMM yyyy, HH:mm").format(event.getDate().getTime());

        title.setText(event.title);
        date.setText(eventDate);
        body.setText(event.body);
        ImageLoader.getInstance().displayImage(event.imageUrl, image);

        List<User> attendees = DatabaseClubsHelper.getClubEventAttendees(getHelper(), eventId);
        // Counted before the logged-in user is inserted below, so a user who is not attending is
        // not counted. Example: three stored attendees without the user gives "3 ATTENDING" but
        // four cells.
        attendeeCount = attendees.size();
        updateAttendeeCount();

        int userId = new Preferences(this).getUserId();
        User loggedInUser = getHelper().getUserDao().queryForId(userId);
        // contains and remove rely on User's equality; removing and then inserting at index 0
        // moves an attending user to the top, and a non-attending user is added there too so they
        // get a switch to join.
        boolean isUserAttending = attendees.contains(loggedInUser);
        if (isUserAttending) {
            attendees.remove(loggedInUser);
        }
        attendees.add(0, loggedInUser);

        LinearLayout attendeeContainer = (LinearLayout)findViewById(R.id.club_event_attendees_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (User u : attendees) {
            View attendeeCell = inflater.inflate(R.layout.cell_club_event_attendee, attendeeContainer, false);

            TextView name = (TextView)attendeeCell.findViewById(R.id.club_event_attendee_name);
            ImageView img = (ImageView)attendeeCell.findViewById(R.id.club_event_attendee_image);
            Switch attendeeSwitch = (Switch)attendeeCell.findViewById(R.id.club_event_attendee_switch);
            // Only the logged-in user's cell gets a visible switch and a listener; it is checked
            // before the listener is set, so the initial state does not fire onCheckedChanged.
            if (u.userId == userId) {
                attendeeSwitch.setVisibility(View.VISIBLE);
                attendeeSwitch.setChecked(isUserAttending);
                attendeeSwitch.setOnCheckedChangeListener(this);
            }

            name.setText(u.fullName);
            ImageLoader.getInstance().displayImage(u.smallAvatarUrl, img);

            attendeeContainer.addView(attendeeCell);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The count and label change at once, without waiting for the server; the request's
        // success is only logged.
        if(isChecked) {
            attendeeCount++;
            setUserAttending();
            updateAttendeeCount();
        } else {
            setUserNotAttending();
            attendeeCount--;
            updateAttendeeCount();
        }
    }

    private void updateAttendeeCount() {
        TextView attendeeCountText = (TextView)findViewById(R.id.club_event_attendees_label);
        // For example, a count of 4 gives "4 ATTENDING".
        attendeeCountText.setText(String.format("%d ATTENDING", attendeeCount));
    }


    /**
     * Sends the ATTENDING status for this club and event; the handler only logs success, leaving
     * other outcomes to the base handler.
     */
    public void setUserAttending(){
        UpdateClubEventAttendeeStatusModel request = new UpdateClubEventAttendeeStatusModel(UpdateClubEventAttendeeStatusModel.Mode.ATTENDING, clubId, eventId);
        new APIService<BaseModel>(this, BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {
            @Override
            public void onSuccess(BaseModel model) {
                Log.d(StringHelpers.getLogTag(ClubEventDetailActivity.this), "Successfully set user attending");
            }
        }).execute(request);
    }

    /**
     * Same request as setUserAttending with the NOT_ATTENDING mode.
     */
    public void setUserNotAttending() {
        UpdateClubEventAttendeeStatusModel request = new UpdateClubEventAttendeeStatusModel(UpdateClubEventAttendeeStatusModel.Mode.NOT_ATTENDING, clubId, eventId);
        new APIService<BaseModel>(this, BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {
            @Override
            public void onSuccess(BaseModel model) {
                Log.d(StringHelpers.getLogTag(ClubEventDetailActivity.this), "Successfully set user not attending");
            }
        }).execute(request);
    }

    private View.OnClickListener viewCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ClubEventDetailActivity.this, ViewCommentsActivity.class);
            // Passes the eligibility object from the last detail response; the request code
            // ViewCommentsActivity.ADD_COMMENT_RESULT is what onActivityResult checks for.
            intent.putExtra("serialized_comment_eligibility", commentsEligibility);
            startActivityForResult(intent, ViewCommentsActivity.ADD_COMMENT_RESULT);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == ViewCommentsActivity.ADD_COMMENT_RESULT) {
            // Falls back to 0 if the comments screen returned no count; only the label changes,
            // and commentsEligibility keeps its old total.
            int newCount = data.getIntExtra("NEW_COMMENT_COUNT", 0);

            TextView commentCount = (TextView) findViewById(R.id.club_event_comments_count);
            commentCount.setText(String.format("%d %s", newCount, newCount == 1 ? "Comment" : "Comments"));
        }
    }
}
