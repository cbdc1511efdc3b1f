/*
 * Builds the login activity directly with Robolectric, with no test server, and checks that the
 * email and password fields exist and that the sign-in button is shown with its label.
 */
package com.telmerio.telmerio;

import android.widget.Button;
import android.widget.EditText;

import com.telmerio.telmerio.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSignInForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.login_email_edit_text));
        assertNotNull((EditText) activity.findViewById(R.id.login_password_edit_text));
        // The button's text must match the label exactly.
        Button signIn = (Button) activity.findViewById(R.id.login_sign_in_button);
        assertEquals("Sign in", signIn.getText().toString());
        // isShown is true only when the button and every one of its ancestors are visible.
        assertTrue(signIn.isShown());
    }
}
