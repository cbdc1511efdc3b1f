/*
 * Exercises the home activity feed, with helpers for each check. One unwraps the feed adapter from
 * behind the pull-to-refresh list's header adapter. Another flattens each row's drawn text views
 * into one pipe-separated string. Others count feed requests by scanning one API log tag, simulate
 * a pull-down gesture, and select drawer items by label. Tests sign in and wait for the eight
 * seeded rows, then change server data, stop the server or untick settings, and check the
 * resulting rows and request URLs. The helpers are static and MediaTest reuses them.
 */
package com.telmerio.telmerio;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.ui.adapters.ActivityFeedAdapter;
import com.telmerio.telmerio.ui.navdrawer.NavMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.telmerio.telmerio.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public TestApp.Server server = new TestApp.Server();

    /**
     * The ListView inside the pull-to-refresh wrapper holds a HeaderViewListAdapter, so the app's
     * ActivityFeedAdapter must be taken from behind it.
     */
    static ActivityFeedAdapter feed(NavDrawerActivity hub) {
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.activity_feed_list)).getRefreshableView();
        return (ActivityFeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The texts of every feed row, as the list draws them. */
    static String rows(NavDrawerActivity hub) {
        // Each row is drawn anew with no convertView and no parent. The string therefore shows
        // what getView binds for every row, not only the rows laid out on screen.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < feed(hub).getCount(); i++) {
            texts(feed(hub).getView(i, null, null), texts);
        }
        return texts.toString();
    }

    /**
     * Walks the tree depth first and appends each TextView's text followed by '|', empty texts
     * included. Views that are neither TextViews nor groups add nothing. For example, a group
     * holding TextViews "2", "-", "2" yields "2|-|2|".
     */
    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The feed requests the app has sent, by URL. */
    static List<String> feedCalls() {
        // Keeps every log line under the API service tag that mentions activity.json. The tests
        // count these as feed requests, so each request must be logged there exactly once.
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Telmerio API_SERVICE")) {
            if (log.msg.contains("activity.json")) {
                urls.add(log.msg);
            }
        }
        return urls;
    }

    /** A finger pulling the list down from its top and letting go. */
    static void pullDown(View list) {
        // Sends one down at y 10, then moves from y 30 to 790 in 20-pixel steps (39 moves), then
        // an up at y 800. All events are at x 100 and share one timestamp; this long pull is what
        // the refresh test counts on.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 800; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    static void drawer(NavDrawerActivity hub, String label) {
        // menuItems can hold objects other than NavMenuItem, such as section headers, which the
        // instanceof check skips. Every item whose label matches is selected.
        for (Object item : hub.menuItems) {
            if (item instanceof NavMenuItem && label.equals(((NavMenuItem) item).getLabel())) {
                hub.selectItem(((NavMenuItem) item).index);
            }
        }
        waitFor(() -> true);
    }

    @Test
    public void feedShowsEveryRowTypeAndPullReloads() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        // Eight is the full seeded feed; the text checks that follow assume every row is bound.
        waitFor(() -> feed(hub).getCount() == 8);
        String rows = rows(hub);
        // Row types are told apart by fragments of their drawn text. For example, "Westmoor
        // FC|2|-|2|..." is the match row's score block, one text view per part.
        for (String text : new String[] {"News, |", "Clubhouse reopens after refurbishment|by Chris Morgan",
                "Team news, |", "2nd XI training moves to Thursday", "Derby highlights", "Derby day", "2nd XI tour",
                "At Westmoor", "Late equaliser at Westmoor", "Westmoor FC|2|-|2|Riverside Rovers 1st XI", "Alex Taylor joined Under 12s"}) {
            assertTrue(text + " in " + rows, rows.contains(text));
        }
        // This seeded item must not reach the feed, which shows the feed is not simply everything
        // the server holds.
        assertFalse(rows.contains("Harriers winter fair"));

        // A copy of the first news item, with a new id, a new title and a creation time of 20:00
        // today, is added only after the first load. It can therefore appear only through a
        // reload.
        JsonObject late = server.api.data.getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
        late.addProperty("news_id", 9);
        late.addProperty("title", "Floodlights switched on");
        late.addProperty("created", LocalDate.now() + " 20:00:00");
        server.api.data.getAsJsonArray("news").add(late);
        // The cached copy and the fresh one have both been asked for and have come.
        long settled = System.currentTimeMillis() + 500;
        // The 500 ms margin comes on top of the two logged requests, so the pull starts after both
        // loads have had time to finish.
        waitFor(() -> feedCalls().size() == 2 && System.currentTimeMillis() > settled);
        pullDown((PullToRefreshListView) hub.findViewById(R.id.activity_feed_list));
        // The pull must cause exactly one more request, and the added news item brings the count
        // from eight to nine.
        waitFor(() -> feedCalls().size() == 3 && feed(hub).getCount() == 9);
        // Dated today at 20:00, the added item is expected at the top, so the rows must start with
        // a news row.
        assertTrue(rows(hub).startsWith("News, |"));
        assertTrue(rows(hub).contains("Floodlights switched on"));
    }

    @Test
    public void rowsDrawOverAFailedRowAndAFailedLoadLeavesNoDialog() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        waitFor(() -> feed(hub).getCount() == 8);
        // A row that failed is an empty View; each row type is drawn in full over it.
        for (int i = 0; i < feed(hub).getCount(); i++) {
            // Text drawn with no convertView is compared with text drawn with a bare View passed
            // as convertView. They must be equal for every position.
            StringBuilder fresh = new StringBuilder();
            StringBuilder recycled = new StringBuilder();
            texts(feed(hub).getView(i, null, null), fresh);
            texts(feed(hub).getView(i, new View(hub), null), recycled);
            assertEquals(fresh.toString(), recycled.toString());
        }

        // No server and no cached copy: both feed requests fail, and the dialog goes.
        server.api.stop();
        // Deleting the files under cacheDir/cache leaves the next load nothing to fall back on.
        // The folder has to exist by now, from the loads earlier in the test.
        for (File cached : new File(hub.getCacheDir(), "cache").listFiles()) {
            cached.delete();
        }
        // Going to Info and back to Home recreates the feed screen, which starts a fresh load with
        // neither server nor cache.
        drawer(hub, "Info");
        drawer(hub, "Home");
        // The failure must show the network error toast, and the progress dialog must then close
        // rather than stay up.
        waitFor(() -> ShadowToast.showedToast(hub.getString(R.string.network_error_message)));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void untickedTeamAndTypeAreLeftOutOfTheFeed() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        waitFor(() -> feed(hub).getCount() == 8);
        // The first call unticks 2nd XI and Albums, so the next Home load is filtered by both.
        clickTeam12AndAlbums(hub);
        drawer(hub, "Home");
        // Eight rows drop to four. The 2nd XI news and both albums are gone, while the video and
        // the club news stay.
        waitFor(() -> feed(hub).getCount() == 4);
        String rows = rows(hub);
        assertFalse(rows.contains("2nd XI training") || rows.contains("Derby day") || rows.contains("2nd XI tour"));
        assertTrue(rows.contains("Derby highlights") && rows.contains("Clubhouse reopens"));
        String url = feedCalls().get(feedCalls().size() - 1);
        // The request sends team ids 11 and 13 but not 12; the trailing '&' pins 13 as the last
        // id. No item type starting with "al" may follow "=" or ",", yet item_types must still be
        // sent.
        assertTrue(url, url.contains("team_ids=11,13&"));
        assertFalse(url, url.contains(",al") || url.contains("=al"));
        assertTrue(url, url.contains("item_types="));

        // Ticked again, they are back.
        clickTeam12AndAlbums(hub);
        // The second call toggles the same boxes back on, so the full eight rows return after the
        // next Home load.
        drawer(hub, "Home");
        waitFor(() -> feed(hub).getCount() == 8);
    }

    /** Opens the club settings screen and clicks the 2nd XI and Albums boxes. */
    static void clickTeam12AndAlbums(NavDrawerActivity hub) {
        // Selects Settings, then walks the teams group and the activity-types group and clicks the
        // checkbox of each cell named 2nd XI or Albums. Each click toggles, so two calls restore
        // the settings.
        drawer(hub, "Settings");
        for (int id : new int[] {R.id.settings_teams_layout, R.id.settings_activity_types_layout}) {
            ViewGroup cells = (ViewGroup) hub.findViewById(id);
            for (int i = 0; i < cells.getChildCount(); i++) {
                String name = ((TextView) cells.getChildAt(i).findViewById(R.id.club_setting_name)).getText().toString();
                if (name.equals("2nd XI") || name.equals("Albums")) {
                    cells.getChildAt(i).findViewById(R.id.club_setting_selected).performClick();
                }
            }
        }
    }
}
