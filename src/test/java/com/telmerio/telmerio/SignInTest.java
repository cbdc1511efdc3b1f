/*
 * Robolectric tests of signing in through LoginActivity against the local API server that the
 * TestApp.Server rule starts before each test and stops after it. Each test drives the real form
 * through TestApp helpers, then checks the outcome in the latest toast, the saved Preferences, the
 * ORMLite database or the intents the app started. Started intents are taken one at a time from
 * the application's shadow queue, so a test that checks several reads them in the order the app
 * fired them.
 */
package com.telmerio.telmerio;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telmerio.telmerio.activities.LoginActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.fragments.ActivityFeedFragment;
import com.telmerio.telmerio.helpers.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule public TestApp.Server server = new TestApp.Server();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void goodAccountFillsDatabaseAndOpensPrimaryClubFeed() {
        // signIn waits until the login screen starts NavDrawerActivity, then builds the hub from
        // that very intent.
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        assertTrue(hub.getCurrentFragment() instanceof ActivityFeedFragment);
        // The expected numbers come from the server's seeded data: the account is user 1 and club
        // 1 is the club the hub opens on.
        assertEquals(1, Preferences.getCurrentClubId(hub));
        // OpenHelperManager counts each getHelper call, so the finally releases it even when an
        // assertion throws.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            assertEquals("Sam Taylor", db.getUserDao().queryForId(1).fullName);
            assertEquals(2, DatabaseClubsHelper.getClubsForUser(db, 1).size());
            assertEquals("Player", DatabaseClubsHelper.getRolesAtClubs(db, 1).get(1));
            assertEquals(2, DatabaseClubsHelper.getPlayersAtClubForUser(db, 1, 1).size());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void badEmailIsRefusedBeforeAnyRequest() {
        // There is no waitFor here: the toast is read right after the press, so the address
        // without an @ must be refused on the main thread before any request goes out.
        TestApp.submitSignIn("sam.example.com", "password1");
        assertEquals(app.getString(R.string.login_invalid_details_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        TestApp.submitSignIn("sam@example.com", "wrong");
        // The refusal comes back from the server asynchronously, hence the wait; afterwards no
        // token may have been saved.
        TestApp.waitFor(() -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, new Preferences(app).getUserToken());
    }

    @Test
    public void storedTokenGoesStraightToHubOverAFormThatSignsInAgain() {
        // The token is saved before the activity is built, so LoginActivity starts the hub as soon
        // as it is set up.
        new Preferences(app).setUserToken("stored");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Takes that first start off the queue, so the later check sees only the start caused by
        // the second sign-in.
        TestApp.nextStarted(NavDrawerActivity.class);
        // Back from the hub shows this form.
        TestApp.submitSignIn(login, "sam@example.com", "password1");
        // Peeks rather than takes, leaving the intent for nextStarted to remove and check.
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TestApp.nextStarted(NavDrawerActivity.class);
    }

    @Test
    public void registerForgotPasswordAndFacebookOpenConfiguredUrls() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row pairs a button's label with the URL string resource it must open.
        String[][] buttons = {{"Register", app.getString(R.string.TELMERIO_REGISTER_USER_URL)},
                {"Forgot password", app.getString(R.string.TELMERIO_FORGOT_PASSWORD_URL)},
                {"Facebook", app.getString(R.string.TELMERIO_FACEBOOK_LOGIN)}};
        for (String[] button : buttons) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text that contains the label, ignoring case; if nothing
            // matches, get(0) throws and the test fails.
            login.getWindow().getDecorView().findViewsWithText(found, button[0], View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            // Taking the intent off the queue leaves the next iteration to see only the one its
            // own click started.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(button[1], intent.getDataString());
        }
    }
}
