/*
 * Tests the drawer activity that hosts the club screens. It covers the drawer's sections and rows,
 * the activity's own back stack of screens, and switching clubs from My Network or from the
 * drawer. It also covers screens that need a selected club, the Info and Feedback items, and
 * logout. select clicks a drawer row by label and then idles the main looper. rows renders each
 * drawer row as a short string, and highlighted checks the checked row's background colour. Each
 * test signs in through TestApp against the rule's server and asserts on the fragment the activity
 * reports as current.
 */
package com.telmerio.telmerio;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerio.telmerio.activities.LoginActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.fragments.ActivityFeedFragment;
import com.telmerio.telmerio.fragments.InformationFragment;
import com.telmerio.telmerio.fragments.MyNetworkFragment;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.ui.navdrawer.NavMenuItem;
import com.uservoice.uservoicesdk.UserVoice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Rule public TestApp.Server server = new TestApp.Server();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the drawer row with this label. */
    static void select(NavDrawerActivity hub, String label) {
        // The row is clicked at its index in menuItems, so menuItems and the drawer list must
        // share positions.
        for (int i = 0; i < hub.menuItems.size(); i++) {
            if (hub.menuItems.get(i).getLabel().equals(label)) {
                hub.mDrawerList.performItemClick(null, i, i);
                // Idling the main looper runs the work the click queued, so the chosen screen is
                // current when select returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A label with no matching row fails the test at once instead of leaving it on the wrong
        // screen.
        throw new AssertionError("no drawer row " + label);
    }

    /** The drawer rows as the adapter draws them: label, and "+icon" / "+subtitle" when shown. */
    static List<String> rows(NavDrawerActivity hub) {
        ListView list = hub.mDrawerList;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header rows have no icon view and are TextViews themselves; they are written as "# "
            // plus the text. Item rows add " +icon" when the icon has a drawable, and " +" plus
            // the subtitle when the subtitle is visible.
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = (ImageView) row.findViewById(R.id.navmenuitem_icon);
            if (icon == null) {
                rows.add("# " + ((TextView) row).getText());
            } else {
                TextView subtitle = (TextView) row.findViewById(R.id.navmenuitem_subtitle);
                rows.add(((TextView) row.findViewById(R.id.navmenuitem_label)).getText()
                        + (icon.getDrawable() != null ? " +icon" : "")
                        + (subtitle.getVisibility() == View.VISIBLE ? " +" + subtitle.getText() : ""));
            }
        }
        return rows;
    }

    @Test
    public void drawerShowsSectionsItemsWithIconsAndCurrentClub() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        // The current club's row, second in the list, is the only one with a visible subtitle.
        assertEquals(Arrays.asList("# Telmerio", "Riverside Rovers +icon +currently selected", "Home +icon",
                "Matches +icon", "Selection +icon", "Availability +icon", "Events +icon", "Settings +icon",
                "# Account", "My Network +icon", "Messages +icon", "Logout +icon",
                "# More", "Info +icon", "Feedback +icon"), rows(hub));
    }

    @Test
    public void backWalksTheHubsOwnBackStack() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        // Selecting Info a second time leaves only one Info on the stack. The first Back returns
        // to My Network, the second goes straight to the feed, and the third finishes the
        // activity.
        select(hub, "Info");
        select(hub, "My Network");
        select(hub, "Info");
        hub.onBackPressed();
        assertTrue(hub.getCurrentFragment() instanceof MyNetworkFragment);
        hub.onBackPressed();
        assertTrue(hub.getCurrentFragment() instanceof ActivityFeedFragment);
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
    }

    /** The label of the drawer row that is selected, checking that it shows as selected. */
    static String highlighted(NavDrawerActivity hub) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = hub.mDrawerList;
        // The checked position indexes the whole list, while getChildAt only sees rows laid out
        // now. Subtracting the first visible position converts between the two.
        View row = list.getChildAt(list.getCheckedItemPosition() - list.getFirstVisiblePosition());
        // Being checked is not enough: the row's current background drawable must also be the
        // NavDrawerSelected colour.
        assertEquals(hub.getResources().getColor(R.color.NavDrawerSelected), ((ColorDrawable) row.getBackground().getCurrent()).getColor());
        return hub.menuItems.get(list.getCheckedItemPosition()).getLabel();
    }

    @Test
    public void backToMatchesOrMessagesShowsItsTabsAgain() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        // Each path is, in order: the tabbed screen, a screen to leave for, a tab label expected
        // back, and content that shows the tab has reloaded.
        for (String[] path : new String[][] {{"Matches", "Events", "LEAGUE TABLES\n", "County League Division One"},
                {"Messages", "Info", "Sent\n", "Training moved to Thursday"}}) {
            select(hub, path[0]);
            select(hub, path[1]);
            hub.onBackPressed();
            // After Back, the restored fragment must be resumed and its content loaded before its
            // tab text can be checked.
            TestApp.waitFor(() -> hub.getCurrentFragment().isResumed() && TestApp.texts(hub.getCurrentFragment().getView()).contains(path[3]));
            assertTrue(TestApp.texts(hub.getCurrentFragment().getView()).contains(path[2]));
            // The drawer highlight must follow Back to the tabbed screen's own row.
            assertEquals(path[0], highlighted(hub));
        }
    }

    @Test
    public void switchClubShowsItsFeedRebuildsDrawerAndDropsOldClubScreens() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        assertEquals("Home", highlighted(hub));
        select(hub, "Info");
        select(hub, "My Network");
        ListView clubs = ((MyNetworkFragment) hub.getCurrentFragment()).getListView();
        clubs.performItemClick(null, 0, 0); // sorted by name: Hillside Harriers first
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hub.getCurrentFragment() instanceof ActivityFeedFragment);
        // The tapped club, id 2, becomes current, and the feed is shown for it.
        assertEquals(2, Preferences.getCurrentClubId(hub));
        List<String> rows = rows(hub);
        assertEquals("Hillside Harriers +icon +currently selected", rows.get(1));
        // After the rebuild, the club left behind moves to an "Other clubs" section just before
        // More, at rows 12 to 14.
        assertEquals(Arrays.asList("# Other clubs", "Riverside Rovers +icon", "# More"), rows.subList(12, 15));
        assertEquals("Home", highlighted(hub));
        // Not a player at Hillside Harriers.
        select(hub, "Selection");
        // The Selection row can still be tapped; the refusal shows only as this toast.
        assertTrue(ShadowToast.showedToast("You are not a player at this club"));

        // Back from another club's row in the drawer, and Back to screens whose rows have moved.
        select(hub, "Riverside Rovers");
        assertEquals(1, Preferences.getCurrentClubId(hub));
        assertEquals("Home", highlighted(hub));
        // Back does not return to the feed shown for club 2. It goes to My Network and then Info,
        // whose drawer rows have moved in the rebuilt list but must still be highlighted.
        hub.onBackPressed();
        assertTrue(hub.getCurrentFragment() instanceof MyNetworkFragment);
        assertEquals("My Network", highlighted(hub));
        hub.onBackPressed();
        assertTrue(hub.getCurrentFragment() instanceof InformationFragment);
        assertEquals("Info", highlighted(hub));
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void clubScreensNeedAClub() {
        // This second user has no club selected, so sign-in lands on My Network. Home is then
        // refused with the no-club toast, and the screen does not change.
        NavDrawerActivity hub = TestApp.signIn("jo@example.com", "password2");
        assertTrue(hub.getCurrentFragment() instanceof MyNetworkFragment);
        select(hub, "Home");
        assertEquals(app.getString(R.string.no_club_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(hub.getCurrentFragment() instanceof MyNetworkFragment);
    }

    @Test
    public void informationScreen() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        select(hub, "Info");
        InformationFragment info = (InformationFragment) hub.getCurrentFragment();
        assertEquals("Information", hub.getActionBar().getTitle());
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the Info screen must carry this text.
        info.getView().findViewsWithText(found, "Keep up with your clubs", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void feedbackLaunchesUserVoiceWithSignedInUser() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        select(hub, "Feedback");
        // Feedback starts a VIEW intent to the forum address. It also fills the UserVoice config
        // with the signed-in user's id, name and email.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://your-site.uservoice.com/forums/105399", intent.getDataString());
        assertEquals("1", UserVoice.getConfig().userId);
        assertEquals("Sam Taylor", UserVoice.getConfig().userName);
        assertEquals("sam@example.com", UserVoice.getConfig().userEmail);
    }

    @Test
    public void logoutClearsPreferencesAndShowsSignInForm() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        select(hub, "Logout");
        // A fresh Preferences reads what logout cleared: no token, and -1 for both the user id and
        // the club id.
        Preferences p = new Preferences(app);
        assertNull(p.getUserToken());
        assertEquals(-1, p.getUserId());
        assertEquals(-1, p.getCurrentClubId());
        // Logout must start the login activity, which shows its sign-in button when launched, and
        // no further activity may have been started.
        LoginActivity login = TestApp.launch(LoginActivity.class, TestApp.nextStarted(LoginActivity.class));
        assertNotNull(login.findViewById(R.id.login_sign_in_button));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
