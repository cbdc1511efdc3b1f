/*
 * Tests for the club network screen: the list of clubs with the user's roles, the empty state for
 * an account without clubs, and searching for and joining a club. The static helpers clubs and
 * type are also used by SessionTest.
 */
package com.telmerio.telmerio;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.telmerio.telmerio.activities.AddClubActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.fragments.MyNetworkFragment;
import com.telmerio.telmerio.models.Club;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyNetworkTest {

    /**
     * The server stores the club roles that the join check reads back.
     */
    @Rule public TestApp.Server server = new TestApp.Server();

    /** The club rows of My Network as "name: roles". */
    static List<String> clubs(NavDrawerActivity hub) {
        // getView is called with a null convertView for every position, so all rows are read,
        // including those not laid out on screen.
        ListView list = ((MyNetworkFragment) hub.getCurrentFragment()).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Builds each row as "name: roles" from its two text views.
            rows.add(((TextView) row.findViewById(R.id.my_network_club_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.my_network_club_roles)).getText());
        }
        return rows;
    }

    @Test
    public void listsClubsByNameWithRoles() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        HubTest.select(hub, "My Network");
        // The clubs come in name order, each with the user's role in it.
        assertEquals(Arrays.asList("Hillside Harriers: Supporter", "Riverside Rovers: Player"), clubs(hub));
    }

    @Test
    public void withoutClubsShowsEmptyText() {
        // This account belongs to no club. The hub shows the network fragment right after sign-in,
        // so nothing is selected from the drawer.
        NavDrawerActivity hub = TestApp.signIn("jo@example.com", "password2");
        MyNetworkFragment network = (MyNetworkFragment) hub.getCurrentFragment();
        TextView empty = (TextView) network.getListView().getEmptyView();
        assertEquals(0, network.getListAdapter().getCount());
        // The empty view shows the empty-list text and is visible.
        assertEquals(hub.getString(R.string.empty_list_my_network), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Types into the club search and waits out its 500 ms pause. */
    static void type(AutoCompleteTextView search, String text) {
        // Moves the main looper clock forward 500 ms, so the search posted after the pause runs.
        search.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void addClubSearchesJoinsAndShowsIt() {
        // Submits the sign-in form without launching the hub, so the test builds the hub itself
        // and keeps its controller for the pause and resume later.
        TestApp.submitSignIn("sam@example.com", "password1");
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class,
                TestApp.nextStarted(NavDrawerActivity.class)).setup();
        NavDrawerActivity hub = controller.get();
        HubTest.select(hub, "My Network");
        shadowOf(hub).clickMenuItem(R.id.add_new_club);
        AddClubActivity add = TestApp.launch(AddClubActivity.class, TestApp.nextStarted(AddClubActivity.class));
        AutoCompleteTextView search = (AutoCompleteTextView) add.findViewById(R.id.search_clubs_edit_text);
        // Two inputs in a row, where only the final "oak" search must give the single expected
        // result.
        type(search, "oa");
        type(search, "oak");
        TestApp.waitFor(() -> search.getAdapter().getCount() > 0);
        assertEquals(1, search.getAdapter().getCount());
        assertTrue(search.isPopupShowing());
        assertEquals("Oakfield Athletic", ((Club) search.getAdapter().getItem(0)).clubName);
        // Calling the listener with position 0 stands for a tap on the first suggestion.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0); // a tap on the row
        TestApp.waitFor(add::isFinishing);
        boolean joined = false;
        // The join counts if any role on club 3 belongs to user 1.
        for (JsonElement role : server.api.find("clubs", "club_id", 3).getAsJsonArray("roles")) {
            joined |= role.getAsJsonObject().get("user_id").getAsInt() == 1;
        }
        assertTrue(joined);
        // Resuming reloads the list, which now holds the joined club in name order, with the user
        // as a Supporter.
        controller.pause().resume(); // back from the add club screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Hillside Harriers: Supporter", "Oakfield Athletic: Supporter",
                "Riverside Rovers: Player"), clubs(hub));
    }
}
