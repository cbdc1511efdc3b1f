/*
 * Tests of behaviour that spans the screens. A session is posted when the app comes back to the
 * foreground, with the last GPS fix if there is one, while rotation and a dialog-style activity do
 * not break the return detection. Screen-view hits must carry custom dimensions, and an offline
 * search falls back to a cache. storedTokenHub starts the hub from a saved token instead of the
 * sign-in form, and returns its controller so tests can move it through lifecycle states.
 */
package com.telmerio.telmerio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.telmerio.telmerio.activities.AddClubActivity;
import com.telmerio.telmerio.activities.LoginActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.helpers.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** What happens around the screens: the session post, screen analytics and offline answers. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Tests read the posted session from the server's user record and can stop or replace the
     * server.
     */
    @Rule public TestApp.Server server = new TestApp.Server();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A stored token: the sign-in form opens the hub and stops under it. */
    private ActivityController<NavDrawerActivity> storedTokenHub() {
        // Registers the token for user 1 on the server and saves it, so the login activity starts
        // the hub without the form. Login is then paused and stopped, as it would be under the
        // hub.
        server.api.tokens.put("stored", 1);
        new Preferences(app).setUserToken("stored");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ActivityController<NavDrawerActivity> hub = Robolectric.buildActivity(NavDrawerActivity.class,
                TestApp.nextStarted(NavDrawerActivity.class)).setup();
        login.pause().stop();
        return hub;
    }

    @Test
    public void returnToForegroundPostsSessionWithLastGpsFix() {
        ActivityController<NavDrawerActivity> hub = storedTokenHub();
        JsonObject user = server.api.find("users", "user_id", 1);

        // With no GPS fix, the posted lat and lng are empty strings.
        hub.pause().stop().restart().resume(); // home, then back to the app, without a GPS fix
        TestApp.waitFor(() -> user.has("session"));
        assertEquals("", user.getAsJsonObject("session").get("lat").getAsString());
        assertEquals("", user.getAsJsonObject("session").get("lng").getAsString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Removing the old session makes the wait below pass only on a new post.
        user.remove("session");
        hub.pause().stop().restart().resume();
        TestApp.waitFor(() -> user.has("session"));
        assertEquals("51.5", user.getAsJsonObject("session").get("lat").getAsString());
        assertEquals("-0.12", user.getAsJsonObject("session").get("lng").getAsString());
    }

    @Test
    public void rotationIsNoReturnAndADialogActivityKeepsTheCount() throws InterruptedException {
        ActivityController<NavDrawerActivity> hub = storedTokenHub();
        JsonObject user = server.api.find("users", "user_id", 1);

        // recreate stands for rotation. The sleep and the trivially true wait give any delayed
        // post time to arrive, so the assertion can show that none came.
        hub.recreate(); // rotation
        Thread.sleep(500);
        TestApp.waitFor(() -> true);
        assertFalse(user.has("session"));

        // A dialog-style activity over the hub: the hub is paused, not stopped.
        hub.pause();
        ActivityController<Activity> dialog = Robolectric.buildActivity(Activity.class).setup();
        dialog.pause();
        hub.resume();
        dialog.stop().destroy();
        hub.pause().stop().restart().resume(); // home, then back to the app
        TestApp.waitFor(() -> user.has("session"));
    }

    @Test
    public void screenViewsCarryUserAndClub() {
        Tracker tracker = GoogleAnalytics.getInstance(app).getTracker(app.getString(R.string.ga_trackingId));
        // Clears earlier hits so index 0 is the login screen's hit.
        tracker.sentHits.clear();
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        Map<String, String> login = tracker.sentHits.get(0);
        assertEquals("Login", login.get("&cd"));
        // The login hit is sent before sign-in, so both custom dimensions hold the string "null".
        assertEquals("null", login.get("&cd1"));
        assertEquals("null", login.get("&cd2"));
        HubTest.select(hub, "Info");
        Map<String, String> info = tracker.sentHits.get(tracker.sentHits.size() - 1);
        assertEquals("Informations", info.get("&cd"));
        // After sign-in, the hub's screen hit is an appview with "1" in both custom dimensions.
        assertEquals("appview", info.get("&t"));
        assertEquals("1", info.get("&cd1"));
        assertEquals("1", info.get("&cd2"));
    }

    @Test
    public void offlineAnswersFromCacheOrGivesNetworkError() throws IOException {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        HubTest.select(hub, "My Network");
        shadowOf(hub).clickMenuItem(R.id.add_new_club);
        AddClubActivity add = TestApp.launch(AddClubActivity.class, TestApp.nextStarted(AddClubActivity.class));
        AutoCompleteTextView search = (AutoCompleteTextView) add.findViewById(R.id.search_clubs_edit_text);
        MyNetworkTest.type(search, "oak");
        // A first search while online puts the "oak" result in the cache.
        TestApp.waitFor(() -> search.getAdapter().getCount() == 1);

        server.api.stop();
        // A server error page answers like no server: from the cache, which it leaves alone.
        URI uri = URI.create(server.api.base);
        // Binds a server to the stopped API's host and port that answers every request with a 500
        // status and a 5-byte body, matching the declared length.
        HttpServer failing = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, 5);
            ex.getResponseBody().write("Error".getBytes());
            ex.close();
        });
        failing.start();
        try {
            MyNetworkTest.type(search, "oak");
            // A 500 answer is treated like no server, so the cached result is used and the
            // cache-hit toast appears.
            TestApp.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.misc_cache_hit)));
        } finally {
            // Stopping the server in finally frees the port even if the wait fails.
            failing.stop(0);
        }
        ShadowToast.reset();
        MyNetworkTest.type(search, "oak");
        TestApp.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.misc_cache_hit)));
        // With no server at all, the same search is still answered from the cache with one row, so
        // the 500 did not overwrite the cached entry.
        assertEquals(1, search.getAdapter().getCount());
        search.getOnItemClickListener().onItemClick(null, null, 0, 0); // joining is not cacheable
        // The join request has no cached answer, so it fails with the network error and the screen
        // stays open.
        TestApp.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.network_error_message)));
        assertFalse(add.isFinishing());

        // A cacheable search never answered before: a network error, and the spinner stops.
        ShadowToast.reset();
        // "hill" was never searched, so there is no cache to fall back on. The request gives only
        // the network error, and the progress view is gone afterwards.
        MyNetworkTest.type(search, "hill");
        TestApp.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.network_error_message)));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.misc_cache_hit)));
        assertEquals(View.GONE, add.findViewById(R.id.club_auto_complete_progress).getVisibility());
    }
}
