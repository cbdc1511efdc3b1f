/*
 * Lists the current club's events under month headers and opens an event's detail screen when it
 * is tapped. Each onResume clears the container, and updateEvents then asks the service for the
 * club's events. A successful response is saved to the database, and onFinished calls
 * displayEvents, which rebuilds the list from the database. displayEvents opens a header whenever
 * an event's month differs from the previous event's month, so events of one month share a header
 * only when getEventsForClub returns them one after another. currentMonth and currentMonthHolder
 * carry this state from one event to the next and must be reset before each rebuild.
 */
package com.telmerio.telmerio.fragments;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.ClubEventDetailActivity;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.models.DBClubEvent;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteFragment;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.ClubEventsModel;
import com.telmerio.telmerio.service.response.models.ClubEventsResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Displays a month-by-month list of events being hosted by the club.
 */
public class ClubEventsFragment extends OrmLiteFragment implements View.OnClickListener {
    private LayoutInflater inflater;

    private LinearLayout eventsContainer;
    private TextView noRecordsLabel;

    /**
     * Month of the last header added, as year * 12 + Calendar.MONTH, so that the same month of
     * another year opens a header of its own. -1 matches no month, so the first event always
     * opens a header.
     */
    private int currentMonth = -1;
    /**
     * The most recently opened header, whose monthEvents layout takes each new event cell. It is
     * set only when a header opens, and since currentMonth starts at -1 the first event always
     * sets it before any cell is added.
     */
    private WidgetHolder currentMonthHolder;

    private ProgressDialog progress;

    public static final String SAVE_STATE_CLUB_ID = "club_id";

    private int clubId;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TelmerioApplication)getActivity().getApplication()).trackScreenView("Club Events");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_club_events, null);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(getString(R.string.club_events_title));

        // On first creation the current club comes from Preferences; after recreation the ID saved
        // in onSaveInstanceState is restored instead.
        if (savedInstanceState == null) {
            Preferences p = new Preferences(getActivity());
            clubId = p.getCurrentClubId();
        } else {
            clubId = savedInstanceState.getInt(SAVE_STATE_CLUB_ID);
        }

        eventsContainer = (LinearLayout)result.findViewById(R.id.events_container);
        noRecordsLabel = (TextView)result.findViewById(R.id.no_events_label);

        progress = new ProgressDialog(getActivity());
        progress.setTitle("Updating club events");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Kept for displayEvents, which inflates headers and cells long after onCreateView has
        // returned.
        this.inflater = LayoutInflater.from(getActivity());

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        eventsContainer.removeAllViews();
        // The month headers were just removed, so the next event must start a new one.
        currentMonth = -1;
        updateEvents();
    }

    /**
     * Method that triggers the APIService to request any new events that have been defined by the club.
     */
    public void updateEvents() {
        // The dialog shown here is dismissed at the end of displayEvents, which runs from
        // onFinished.
        progress.show();
        ClubEventsModel requestModel = new ClubEventsModel(clubId);
        new APIService<>(getActivity(), ClubEventsResponse.class, new ServiceResponseHandler<ClubEventsResponse>(getActivity()) {
            @Override
            public void onSuccess(ClubEventsResponse model) {
                // The events are written to the database for this club; displayEvents reads them
                // back from there rather than from the response.
                DatabaseClubsHelper.addUpdateClubEvents(getHelper(), clubId, model.events);
                super.onSuccess(model);
            }

            // This override does not call super. Because onFinished runs after success or failure,
            // events already stored in the database are still displayed when the request fails.
            @Override
            public void onFinished() {
                displayEvents();
            }
        }).execute(requestModel);
    }

    /**
     * Method that populates the fragment's container with events.
     */
    public void displayEvents() {
        List<DBClubEvent> events = DatabaseClubsHelper.getEventsForClub(getHelper(), clubId);

        // The label is only ever hidden here; when there are no events it keeps the visibility it
        // already has.
        if (events.size() > 0) {
            noRecordsLabel.setVisibility(View.INVISIBLE);
        }

        for (DBClubEvent event : events) {
            Calendar eventDate = event.getDate();

            // Display month header.
            int month = eventDate.get(Calendar.YEAR) * 12 + eventDate.get(Calendar.MONTH);
            if (month != currentMonth) {
                currentMonth = month;

                // The header is inflated with attachToRoot false and added explicitly, so v stays
                // the header view whose title and events layout are read below.
                View v = inflater.inflate(R.layout.widget_events_list, eventsContainer, false);
                WidgetHolder holder = new WidgetHolder();

                holder.monthTitle = (TextView)v.findViewById(R.id.month_label);
                holder.monthEvents = (LinearLayout)v.findViewById(R.id.month_events);
                currentMonthHolder = holder;
                eventsContainer.addView(v);

                String monthTitle = new SimpleDateFormat("MMMM yyyy").format(eventDate.getTime());
                holder.monthTitle.setText(monthTitle);
            }

            // Each cell goes under the latest header, which is the header of this event's month.
            View eventView = inflater.inflate(R.layout.cell_club_event, currentMonthHolder.monthEvents, false);

            TextView eventTitle = (TextView)eventView.findViewById(R.id.club_event_cell_title_label);
            TextView eventDateTextView = (TextView)eventView.findViewById(R.id.club_event_cell_date_label);
            ImageView attendeeImage = (ImageView)eventView.findViewById(R.id.club_event_cell_attending_img);
            TextView attendeeText = (TextView)eventView.findViewById(R.id.club_event_cell_attending_label);

            // Add date ordinal (e.g. 22nd)
            String suffix = StringHelpers.getDayOrdinalSuffix(eventDate.get(Calendar.DAY_OF_MONTH));
            String eventDateString = new SimpleDateFormat("EEEE d'" + suffix + "', HH:mm.").format(eventDate.getTime());

            eventTitle.setText(event.title);
            eventDateTextView.setText(eventDateString);
            attendeeText.setText(String.format("%d Attending", event.attendeeCount));

            // With a count below 1 the attendee text and icon are hidden, even though the text was
            // already set above.
            if (event.attendeeCount < 1) {
                attendeeText.setVisibility(View.INVISIBLE);
                attendeeImage.setVisibility(View.INVISIBLE);
            }

            // The tag carries the event ID to onClick, which casts it back to Integer.
            eventView.setTag(event.eventId);
            eventView.setOnClickListener(this);

            currentMonthHolder.monthEvents.addView(eventView);
            currentMonthHolder.monthEvents.invalidate();
        }

        eventsContainer.invalidate();
        progress.dismiss();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_STATE_CLUB_ID, clubId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // This listener is registered only on event cells in displayEvents, so the tag here is
        // always the Integer event ID.
        int eventId = (Integer)view.getTag();

        Intent intent = new Intent(getActivity(), ClubEventDetailActivity.class);
        intent.putExtra("event_id", eventId);
        intent.putExtra("club_id", clubId);
        startActivity(intent);
    }

    /**
     * A class that represents the layout's widget for a month's event(s).
     */
    class WidgetHolder {
        /**
         * The events layout of one month header, to which that month's event cells are added.
         */
        LinearLayout monthEvents;
        TextView monthTitle;
    }
}
