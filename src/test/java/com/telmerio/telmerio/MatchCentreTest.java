/*
 * Tests the Matches screens. openMatchCentre opens the pager fragment from the drawer and collects
 * its two ListViews, fixtures and results first and league tables second, once both have data.
 * Rows are read by drawing them through each adapter and splitting the flattened text into a list.
 * One test unticks a team in club settings and checks it is left out of both lists. Another opens
 * one result's detail activity and checks its score, map marker, venue, sections, media count and
 * comments.
 */
package com.telmerio.telmerio;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telmerio.telmerio.activities.MatchCentreDetailActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.fragments.ClubSettingsFragment;
import com.telmerio.telmerio.fragments.MatchCentrePagerFragment;
import com.telmerio.telmerio.ui.adapters.FixturesAndResultsAdapter;
import com.telmerio.telmerio.ui.adapters.LeagueTablesAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MatchCentreTest {

    @Rule
    public TestApp.Server server = new TestApp.Server();

    @Test
    public void tabsShowFixturesAndResultsAndLeagueTables() {
        ListView[] lists = openMatchCentre(TestApp.signIn("sam@example.com", "password1"));
        FixturesAndResultsAdapter fixtures = (FixturesAndResultsAdapter) lists[0].getAdapter();
        // Two days of results, then the coming fixtures, each day under its separator.
        assertEquals(FixturesAndResultsAdapter.CELL_TYPE_SEPARATOR, fixtures.getItem(0).type);
        // Position 2 is a result row: team, home marker, opponent, score and outcome letter.
        // Position 8 is a coming fixture, which shows the kick-off time where a result shows a
        // score.
        assertEquals(List.of("1st XI vs.", "H", "Eastbrook United", "3 - 1", "W"), texts(fixtures.getView(2, null, lists[0])));
        assertEquals(List.of("1st XI vs.", "H", "Lakeside Albion", "15:00"), texts(fixtures.getView(8, null, lists[0])));
        // The count includes the separator rows as well as the match rows.
        assertEquals(15, fixtures.getCount());

        ListView tables = lists[1];
        // Only the first two texts of the first table row are checked.
        assertEquals(List.of("1st XI", "County League Division One"), texts(tables.getAdapter().getView(0, null, tables)).subList(0, 2));
        // Items are EntryCell objects. Item 2 is the user's own club, flagged as highlighted.
        LeagueTablesAdapter.EntryCell second = (LeagueTablesAdapter.EntryCell) tables.getAdapter().getItem(2);
        assertEquals("Riverside Rovers", second.entry.team);
        assertTrue(second.entry.highlighted);
        // Entry 1 carries a divider, and entry 2, the highlighted one, does not.
        assertTrue(((LeagueTablesAdapter.EntryCell) tables.getAdapter().getItem(1)).showDivider);
        assertFalse(second.showDivider);
        // Footer views are subtracted, so 10 counts only the adapter's own items.
        assertEquals(10, tables.getAdapter().getCount() - tables.getFooterViewsCount());
    }

    @Test
    public void teamsUntickedInClubSettingsAreLeftOut() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        ClubSettingsFragment settings = TestApp.openDrawerItem(hub, ClubSettingsFragment.class);
        ViewGroup teams = (ViewGroup) settings.getView().findViewById(R.id.settings_teams_layout);
        for (int i = 0; i < teams.getChildCount(); i++) {
            // A team's cell is matched when any of its texts equals 2nd XI. Clicking its checkbox
            // unticks it before the Matches screen is opened.
            if (texts(teams.getChildAt(i)).contains("2nd XI")) {
                ((CheckBox) teams.getChildAt(i).findViewById(R.id.club_setting_selected)).performClick();
            }
        }
        ListView[] lists = openMatchCentre(hub);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lists[0].getAdapter().getCount(); i++) {
            shown.addAll(texts(lists[0].getAdapter().getView(i, null, lists[0])));
        }
        assertTrue(shown.contains("Under 12s vs."));
        assertFalse(shown.contains("2nd XI vs."));
        // The loop stops one short of the count, so the final item is left out of the check.
        for (int i = 0; i < lists[1].getAdapter().getCount() - 1; i++) {
            assertFalse(texts(lists[1].getAdapter().getView(i, null, lists[1])).contains("2nd XI"));
        }
    }

    @Test
    public void fixtureOpensItsDetail() {
        ListView fixtures = openMatchCentre(TestApp.signIn("sam@example.com", "password1"))[0];
        // The draw at Westmoor, a week ago.
        fixtures.performItemClick(null, 5, 5);
        // Separators count as positions too, so position 5 is the sixth item in the list.
        MatchCentreDetailActivity detail = TestApp.launch(MatchCentreDetailActivity.class, TestApp.nextStarted(MatchCentreDetailActivity.class));
        // A visible comment bar is the sign that the detail has finished loading.
        TestApp.waitFor(() -> detail.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE);

        assertEquals(List.of("Westmoor FC", "2", "2", "Riverside Rovers 1st XI"),
                texts(((ViewGroup) detail.findViewById(R.id.match_centre_title).getParent()).getChildAt(1)));
        // The first marker on the map must sit at the venue's coordinates, to within 1e-9 degrees.
        Marker marker = ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMap().markers.get(0);
        assertEquals(51.4816, marker.position.latitude, 1e-9);
        assertEquals(-0.1910, marker.position.longitude, 1e-9);
        assertEquals(List.of("Westmoor Park", "Pitch 2, behind the pavilion."), texts(detail.findViewById(R.id.location_section)));
        // The sections come in this order: meeting details, media, report, timeline, team
        // selection.
        LinearLayout sections = (LinearLayout) detail.findViewById(R.id.match_centre_scroll_view_holder);
        assertEquals(List.of("Meet at 13:45", "Coordinator: Chris Morgan", "Meet in the Westmoor car park; bring both kits."),
                texts(sections.getChildAt(0)));
        // One video and the album's two photos.
        assertEquals(3, ((ViewGroup) sections.getChildAt(1).findViewById(R.id.cell_holder)).getChildCount());
        assertEquals("Late equaliser at Westmoor", texts(sections.getChildAt(2)).get(0));
        assertEquals(List.of("As It Happened", "'12", "Goal", "Sam Taylor", "Assist", "Pat Quinn", "'55", "Yellow card", "Pat Quinn",
                "'90", "Goal", "Jamie Reid"), texts(sections.getChildAt(3)));
        assertEquals(List.of("Team Selection", "Sam Taylor", "Jamie Reid", "Pat Quinn"), texts(sections.getChildAt(4)));
        assertEquals("2 Comments", ((TextView) detail.findViewById(R.id.club_event_comments_count)).getText().toString());
    }

    /** Opens Matches in the drawer; returns its fixtures and league tables lists once loaded. */
    static ListView[] openMatchCentre(NavDrawerActivity hub) {
        // Returns the two lists only once both have loaded.
        Fragment centre = TestApp.openDrawerItem(hub, MatchCentrePagerFragment.class);
        List<ListView> lists = new ArrayList<>();
        // The list is cleared and refilled on each check, so views added between checks are found.
        // The tables must have more than one item, so a single item does not count as loaded.
        TestApp.waitFor(() -> {
            lists.clear();
            find(centre.getView(), ListView.class, lists);
            return lists.size() == 2 && lists.get(0).getAdapter().getCount() > 0 && lists.get(1).getAdapter().getCount() > 1;
        });
        return lists.toArray(new ListView[0]);
    }

    /**
     * Depth first, each view is added before its children, so results come in layout order.
     * isInstance also matches subclasses of the type.
     */
    static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The texts of the visible text views, in order. */
    static List<String> texts(View root) {
        // An empty string gives an empty list. Splitting "" on newlines would give one empty
        // element instead.
        String texts = TestApp.texts(root);
        return texts.isEmpty() ? List.of() : List.of(texts.split("\n"));
    }
}
