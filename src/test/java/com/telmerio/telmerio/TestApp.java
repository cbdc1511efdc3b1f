package com.telmerio.telmerio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telmerio.apiserver.ApiServer;
import com.telmerio.telmerio.activities.LoginActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.ui.navdrawer.NavDrawerItem;
import com.telmerio.telmerio.ui.navdrawer.NavMenuItem;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in API server with fresh state for each test, waiting for the app's
 * requests, and signing in through the login screen as a user does.
 */
public class TestApp {

    public static class Server extends ExternalResource {
        public ApiServer api;

        @Override
        protected void before() throws Throwable {
            // The app keeps its database helper in a static; each test gets a fresh database.
            OpenHelperManager.setHelper(null);
            api = ApiServer.start();
        }

        @Override
        protected void after() {
            api.stop();
        }
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started, checked to be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Types the account into the sign-in form and presses Sign in; returns the login screen. */
    public static LoginActivity submitSignIn(String email, String password) {
        return submitSignIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
    }

    /** Types the account into the login screen's form and presses Sign in. */
    public static LoginActivity submitSignIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        login.signInButtonPressed(login.findViewById(R.id.login_sign_in_button));
        return login;
    }

    /** Signs in and opens the hub the login screen starts. */
    public static NavDrawerActivity signIn(String email, String password) {
        submitSignIn(email, password);
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(NavDrawerActivity.class.getName(), started[0].getComponent().getClassName());
        return launch(NavDrawerActivity.class, started[0]);
    }

    /** Taps the hub's drawer item of the given screen; returns the screen's fragment once shown. */
    public static <T extends Fragment> T openDrawerItem(NavDrawerActivity hub, Class<T> screen) {
        for (NavDrawerItem item : hub.menuItems) {
            if (item instanceof NavMenuItem && ((NavMenuItem) item).getFragmentClass() == screen) {
                hub.mDrawerList.performItemClick(null, ((NavMenuItem) item).index, 0);
            }
        }
        waitFor(() -> screen.isInstance(hub.getCurrentFragment()) && hub.getCurrentFragment().isResumed());
        return screen.cast(hub.getCurrentFragment());
    }

    /** The texts of the shown TextViews under the view, one per line, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
