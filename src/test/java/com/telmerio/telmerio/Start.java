/*
 * Runs the app as a device would, as a test: starts the local API server, then launches whichever
 * activity the manifest marks as launcher, using the main intent. For each screen it shows, show
 * runs the main looper for two seconds, saves a PNG of the window under target/screens/ and prints
 * the visible texts. When the email and password system properties are set, it also signs in
 * through TestApp and captures the hub. The finally stops the server even when a step fails.
 */
package com.telmerio.telmerio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerio.apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): brings up the stand-in API server, launches the manifest's
 * launcher activity under Robolectric as a device would, with the manifest's permissions granted,
 * writes a screenshot to target/screens/ and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Granting these up front means runtime permission checks pass as on a device whose user
        // accepted them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_FINE_LOCATION);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Robolectric's package manager resolves this from the merged manifest; with no launcher
        // activity the result is null and the next line throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The server is up before the activity is built because setup can send requests at once.
        ApiServer server = ApiServer.start();
        System.out.println("Stand-in API server at " + server.base);
        try {
            Activity activity = Robolectric.buildActivity(launcherClass, main).setup().get();
            show(activity, "start");
            // With -Demail=... -Dpassword=..., the account signs in and the hub is shown too.
            if (System.getProperty("email") != null) {
                // signIn opens a fresh login screen of its own; without -Dpassword the password
                // passed is null.
                show(TestApp.signIn(System.getProperty("email"), System.getProperty("password")), "hub");
            }
        } finally {
            server.stop();
        }
    }

    static void show(Activity activity, String name) throws Exception {
        // Lets the screen's requests and images arrive before it is drawn.
        long settle = System.currentTimeMillis() + 2000;
        // waitFor idles the main looper on each pass, so queued work and finished requests are
        // handled during these two seconds, well inside its 15 second limit.
        TestApp.waitFor(() -> System.currentTimeMillis() > settle);
        View root = activity.getWindow().getDecorView();
        // Setup has laid the window out, so the size is non-zero; NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is normally the project root when
        // tests run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " written to " + file);
        printTexts(root);
    }

    static void printTexts(View view) {
        // INVISIBLE and GONE views are both skipped, together with everything beneath them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty email box prints its placeholder
            // rather than nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Children are visited depth-first in child order, which makes the printed list follow the
        // layout tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
