/*
 * Drives the club events screens against the rule's test server. openFirstEvent signs in, opens
 * Events from the drawer and checks the exact text of the month-grouped list. It then taps the
 * first event and launches the detail activity from the intent that tap started. One test compares
 * the detail screen's full text. The other toggles the signed-in user's own attendance switch and
 * checks both the on-screen count and the event's attendee list as stored on the server.
 */
package com.telmerio.telmerio;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.telmerio.telmerio.activities.ClubEventDetailActivity;
import com.telmerio.telmerio.fragments.ClubEventsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telmerio.telmerio.TestApp.texts;
import static com.telmerio.telmerio.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Each test gets the server from this rule; attendees() reads that same server's data, so a
     * test can see what the app sent to it.
     */
    @Rule
    public TestApp.Server server = new TestApp.Server();

    /** Signs Sam in, opens Events and taps the first event; returns its detail screen once loaded. */
    private ClubEventDetailActivity openFirstEvent() {
        // The helper returns only after both screens have finished loading, so callers can read
        // the detail screen at once.
        ClubEventsFragment events = TestApp.openDrawerItem(TestApp.signIn("sam@example.com", "password1"), ClubEventsFragment.class);
        LinearLayout months = (LinearLayout) events.getView().findViewById(R.id.events_container);
        // The list fills asynchronously. Waiting for the last event's title means every month is
        // drawn before the exact comparison below.
        waitFor(() -> texts(months).contains("Centenary dinner"));
        assertEquals("December 2026\nChristmas quiz night\nSaturday 19th, 19:30.\n1 Attending\n"
                + "January 2027\nAnnual general meeting\nThursday 14th, 20:00.\n2 Attending\n"
                + "Presentation evening\nSaturday 30th, 18:00.\n"
                + "January 2028\nCentenary dinner\nSaturday 15th, 19:00.\n", texts(months));

        ((LinearLayout) months.findViewById(R.id.month_events)).getChildAt(0).performClick();
        // The click only records the started intent; launch then runs the detail activity with
        // that intent's extras.
        Intent intent = TestApp.nextStarted(ClubEventDetailActivity.class);
        ClubEventDetailActivity detail = TestApp.launch(ClubEventDetailActivity.class, intent);
        // Two attendee rows is the sign that the detail has loaded, matching the two attendees in
        // the expected text.
        waitFor(() -> ((LinearLayout) detail.findViewById(R.id.club_event_attendees_container)).getChildCount() == 2);
        return detail;
    }

    @Test
    public void eventsByMonthAndDetail() {
        ClubEventDetailActivity detail = openFirstEvent();
        assertEquals("Christmas quiz night\nSaturday 19th December 2026, 19:30\n"
                + "Teams of four, prizes for the top three. Food from 7pm.\n1 ATTENDING\nSam Taylor\nChris Morgan\n2 Comments\n",
                texts(detail.findViewById(android.R.id.content)));
    }

    @Test
    public void attendingAndNotAttending() {
        ClubEventDetailActivity detail = openFirstEvent();
        Switch mine = (Switch) detail.findViewById(R.id.club_event_attendee_switch);
        TextView count = (TextView) detail.findViewById(R.id.club_event_attendees_label);
        assertFalse(mine.isChecked());

        // The label moves from 1 to 2 as soon as the switch is clicked, before the server is
        // checked. The wait then covers the request that adds id 1, the signed-in user.
        mine.performClick();
        assertEquals("2 ATTENDING", count.getText().toString());
        waitFor(() -> attendees().contains(new JsonPrimitive(1)));

        // A second click reverses both: the label drops back to 1 and id 1 must leave the stored
        // list.
        mine.performClick();
        assertEquals("1 ATTENDING", count.getText().toString());
        waitFor(() -> !attendees().contains(new JsonPrimitive(1)));
        // Only the user's own id is removed; the other attendee, id 3, is still stored.
        assertTrue(attendees().contains(new JsonPrimitive(3)));
    }

    /**
     * Reads event 1's attendees straight from the test server's stored data. Ids come back as JSON
     * numbers, which is why the tests compare them with JsonPrimitive values.
     */
    private com.google.gson.JsonArray attendees() {
        return server.api.find("events", "event_id", 1).getAsJsonArray("attendees");
    }
}
