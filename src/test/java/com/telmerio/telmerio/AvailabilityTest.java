/*
 * Robolectric tests of the availability screen against the TestApp.Server rule's API. They cover
 * tapping a match day's status, adding custom text, picking an extra team in settings, a failed
 * save while the server is stopped, and reading kick-off dates when the default zone is east of
 * GMT. openAvailability brings the screen up through sign-in and the drawer. status looks up the
 * server's availability record for player 101 on a given date.
 */
package com.telmerio.telmerio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telmerio.telmerio.activities.AvailabilityActivity;
import com.telmerio.telmerio.fragments.AvailabilitySelectPlayerFragment;
import com.telmerio.telmerio.models.MatchDay;
import com.telmerio.telmerio.ui.adapters.AvailabilityAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server rule and
     * data.
     */
    @Rule
    public TestApp.Server server = new TestApp.Server();

    /** Signs Sam in and picks his first player in the drawer's Availability; returns the screen once its days are in. */
    private static AvailabilityActivity openAvailability() {
        AvailabilitySelectPlayerFragment chooser = TestApp.openDrawerItem(
                TestApp.signIn("sam@example.com", "password1"), AvailabilitySelectPlayerFragment.class);
        // Clicks position 0, the first player in the chooser.
        chooser.getListView().performItemClick(null, 0, 0);
        // The chooser only asks for the activity to start. It is launched here with the intent it
        // was given.
        AvailabilityActivity activity = TestApp.launch(AvailabilityActivity.class, TestApp.nextStarted(AvailabilityActivity.class));
        // Days load asynchronously, so the test waits until the adapter has rows.
        TestApp.waitFor(() -> activity.getListView().getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void tapCyclesStatusCustomTextAndExtraTeams() {
        AvailabilityActivity activity = openAvailability();
        ListView list = activity.getListView();
        AvailabilityAdapter adapter = (AvailabilityAdapter) list.getAdapter();
        // The first match day of the 1st XI: available.
        View day = adapter.getView(1, null, list);
        assertTrue(MatchCentreTest.texts(day).containsAll(List.of("Available", "H", "15:00 - Riverside Rovers 1st XI vs. Lakeside Albion")));
        // The match date is kept to find the server's record for this day through status.
        String date = adapter.getItem(1).getMatchDay().matchDate;

        day.findViewById(R.id.cell_availability_top_section).performClick();
        // The row is built again with getView to read its new text after the tap.
        assertTrue(MatchCentreTest.texts(adapter.getView(1, null, list)).contains("Maybe"));
        // The save is asynchronous. The test waits until the record exists and holds status 2, the
        // value stored once the day reads Maybe.
        TestApp.waitFor(() -> status(date) != null && status(date).get("status").getAsInt() == 2);

        day.findViewById(R.id.cell_availability_custom_status_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Late, from work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> status(date).get("comment").getAsString().equals("Late, from work"));
        // The row on screen shows the text.
        assertTrue(MatchCentreTest.texts(list.getChildAt(1 - list.getFirstVisiblePosition())).contains("Late, from work"));

        // Settings: the Under 12s as an extra team; their fixtures join the list.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_settings));
        AlertDialog teams = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 in the team list is checked before confirming. The test then expects team id 13
        // in the activity's extra teams and "[13]" on player 101's server record.
        shadowOf(teams).clickOnItem(1);
        teams.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> activity.playerExtraTeams.contains(13));
        assertEquals("[13]", server.api.find("players", "player_id", 101).get("extra_teams").toString());
        boolean shown = false;
        // The fixture's row position is not fixed, so every row is searched for it.
        for (int i = 0; i < adapter.getCount(); i++) {
            shown |= MatchCentreTest.texts(adapter.getView(i, null, list)).contains("10:30 - Hillcrest Colts vs. Riverside Rovers Under 12s");
        }
        assertTrue(shown);

        // Saving the extra teams fails: the dialog does not stay over the screen.
        server.api.stop();
        // With the server stopped, confirming the same dialog must show the network error toast
        // and must still close the dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_settings));
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.network_error_message)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void daysAndKickoffsReadAsGivenInAZoneEastOfGmt() {
        // The default zone is global to the JVM, so it is saved here and restored in finally for
        // later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            AvailabilityActivity activity = openAvailability();
            AvailabilityAdapter adapter = (AvailabilityAdapter) activity.getListView().getAdapter();
            assertTrue(MatchCentreTest.texts(adapter.getView(1, null, activity.getListView()))
                    .contains("15:00 - Riverside Rovers 1st XI vs. Lakeside Albion"));
            MatchDay day = adapter.getItem(1).getMatchDay();
            // matchDate is read as text: from index 8 on is the day, and indexes 5 to 6 are the
            // month. The Calendar must give the same day, and getMonth must be one less than the
            // parsed month because it counts from zero. Both checks fail if the date moves when
            // read in Tokyo time.
            assertEquals(Integer.parseInt(day.matchDate.substring(8)), day.getDate().get(Calendar.DAY_OF_MONTH));
            assertEquals(Integer.parseInt(day.matchDate.substring(5, 7)) - 1, day.getMonth());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A linear scan of the server's availability list for player 101 and the given date. It
     * returns null until the app has saved such a record.
     */
    private JsonObject status(String date) {
        for (com.google.gson.JsonElement e : server.api.list("availability")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("player_id").getAsInt() == 101 && date.equals(a.get("matchdate").getAsString())) {
                return a;
            }
        }
        return null;
    }
}
