/*
 * Sets up process-wide services when the app starts and reports sessions and screen views to
 * remote services. onCreate configures the shared image loader, registers the lifecycle counter
 * and configures UserVoice for an already logged-in user. The lifecycle counter calls
 * onApplicationResumed when the app comes back to the foreground, and that method posts the last
 * GPS fix to the session endpoint. trackScreenView is called by activities and sends one Google
 * Analytics view tagged with the stored user and club ids. Each method reads login state from a
 * new Preferences object at call time, so results follow the latest stored values.
 */
package com.telmerio.telmerio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.APIModel;
import com.telmerio.telmerio.service.request.models.GenericRequestModel;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

public class TelmerioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        /*
            Init UIL
         */

        // Create global configuration and initialize ImageLoader with this config
        BitmapDisplayer bitmapDisplay = new FadeInBitmapDisplayer(300) {
            @Override
            public Bitmap display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
                // A memory-cache hit is set at once without fading; disk or network loads go
                // through the 300 ms fade of the parent displayer.
                if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
                    bitmap = super.display(bitmap, imageView, loadedFrom);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                return bitmap;
            }
        };

        // These become the defaults for any load that passes no options of its own: cache in
        // memory and on disk, and display through the displayer above.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(bitmapDisplay)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // The loader is a shared singleton, and it is set up here, before any activity is created,
        // so every screen can use it.
        ImageLoader.getInstance().init(config);


        // The counter is registered before any activity starts, so the first start sees started
        // equal to 0 and does not fire a resume.
        registerActivityLifecycleCallbacks(new TelmerioActivityLifeCycleCallbacks());
        // Has an effect only when a user is already logged in at process start.
        initUserVoice();
    }

    /**
     * Configures UserVoice with the logged-in user's id, name and email and the app's version
     * name, and does nothing when no user is logged in.
     */
    public void initUserVoice() {
        Preferences preferences = new Preferences(this);
        if(preferences.isUserLoggedIn()) {
            String versionName = "";
            PackageInfo pInfo = null;
            // If the package lookup fails, the version trait is sent as an empty string.
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Create config
            Config config = new Config("your-site.uservoice.com");
            config.setForumId(105399);
            config.setTopicId(25955);
            // Concatenating with an empty string turns the int user id into text, e.g. 42 becomes
            // "42".
            config.identifyUser(preferences.getUserId()+"", preferences.getUserName(), preferences.getUserEmail());
            config.setShowForum(false);
            config.setShowPostIdea(false);
            config.putAccountTrait("version", versionName);
            // Init with Config (Context required)
            UserVoice.init(config, this);
        }
    }

    /**
     * Sends one app-view hit under screenName, with custom dimension 1 set to the user id and
     * dimension 2 set to the current club id, both read from Preferences at call time.
     */
    public void trackScreenView(String screenName) {
        String trackingId = getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(trackingId);
        Preferences preferences = new Preferences(this);
        int userId = preferences.getUserId();
        int teamId = preferences.getCurrentClubId();
        // A stored value of -1 is sent as the text "null", e.g. user -1 with club 7 gives
        // dimensions "null" and "7".
        tracker.set(Fields.customDimension(1), userId == -1 ? "null": String.valueOf(userId));
        tracker.set(Fields.customDimension(2), teamId == -1 ? "null": String.valueOf(teamId));
        // "&cd" is the screen name parameter; values set on the tracker stay on it for later hits
        // until they are set again.
        tracker.set("&cd", screenName);
        tracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Detects a return to the foreground by counting. started equals stopped only when every
     * started activity has since stopped. Example: launch A (started 1), press home (stopped 1),
     * reopen A (1 == 1, fires). Moving A to B starts B before A stops, so it does not fire. An
     * activity that stops only to be recreated, as on rotation, does not make its new instance's
     * start count as a return.
     */
    public class TelmerioActivityLifeCycleCallbacks implements ActivityLifecycleCallbacks {

        private int stopped;
        private int started;
        /**
         * Set by each stop and cleared by the next start, so only the start that directly follows
         * a configuration-change stop is skipped.
         */
        private boolean changingConfigurations;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // started > 0 keeps the very first start at launch from counting as a return.
            if (started > 0 && started == stopped && !changingConfigurations) {
                onApplicationResumed();
            }
            changingConfigurations = false;
            started++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Read at stop time, when the activity already reports whether it is stopping to be
            // recreated.
            changingConfigurations = activity.isChangingConfigurations();
            stopped++;
        }

    }

    /**
     * Opens a server session for a logged-in user who returns to the app by posting the last known
     * GPS position to devices/session.json. The response handlers only log the outcome.
     */
    public void onApplicationResumed() {

        Context context = TelmerioApplication.this;
        Preferences preferences = new Preferences(context);
        if(preferences.isUserLoggedIn()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider's cached fix is read and no new fix is requested, so the
            // result can be null or old.
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            double latitude = 0.0;
            double longitude = 0.0;
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }

            GenericRequestModel csm = new GenericRequestModel("devices/session.json");
            // When there is no fix, lat and lng are sent as empty strings, so the 0.0 defaults
            // above are never posted.
            csm.addPostData("lat", lastLocation == null ? "": String.valueOf(latitude));
            csm.addPostData("lng", lastLocation == null ? "": String.valueOf(longitude));

            // push_device_id is posted as an empty string on every call.
            csm.addPostData("push_device_id", "");

            APIService<BaseModel> service = new APIService<BaseModel>(this, BaseModel.class,
                    new ServiceResponseHandler<BaseModel>(this) {

                @Override
                public void onSuccess(BaseModel model) {
                    Log.d("TELMERIO APPLICATION", "successfully started session");
                    super.onSuccess(model);
                }

                @Override
                public void onFailure() {
                    Log.e("TELMERIO APPLICATION", "failed to start session");
                    super.onFailure();
                }
            });
            service.execute(csm);
        }
    }
}
