/*
 * Keeps the signed-in user's session and identity in one private SharedPreferences file whose name
 * comes from a string resource. Each setter writes one key and commits synchronously, so any new
 * instance can read the value as soon as the call returns. Absent values read as null for the
 * token, -1 for the ids and "unknown" for email and name. A non-null token is what counts as
 * logged in. logout resets every session key and opens the login screen.
 */
package com.telmerio.telmerio.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.LoginActivity;

import java.util.UUID;

public class Preferences {
    private static final String PREFERENCES_INSTALL_ID = "PREFERENCES_INSTALL_ID";
    private static final String PREFERENCES_CURRENT_USER_TOKEN = "PREFERENCES_CURRENT_USER_TOKEN";
    private static final String PREFERENCES_CURRENT_USER_ID = "PREFERENCES_CURRENT_USER_ID";
    private static final String PREFERENCES_CURRENT_CLUB_ID = "PREFERENCES_CURRENT_CLUB_ID";
    private static final String PREFERENCES_CURRENT_USER_EMAIL = "PREFERENCES_CURRENT_USER_EMAIL";
    private static final String PREFERENCES_CURRENT_USER_NAME = "PREFERENCES_CURRENT_USER_NAME";

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Convenience wrappers that open a fresh instance on each call; nothing is cached between
     * calls.
     */
    public static int getCurrentClubId(Context context) {
        return new Preferences(context).getCurrentClubId();
    }

    public static int getUserId(Context context) {
        return new Preferences(context).getUserId();
    }

    public Preferences(Context c) {
        this.context = c;
        this.preferences = this.context.getSharedPreferences(context.getString(R.string.TELMERIO_PREFERENCES_FILE_KEY), Context.MODE_PRIVATE);
    }

    public String getInstallId() {
        // The id is generated on the first request and persisted, so later calls, including from
        // other instances, return the same UUID.
        if (this.preferences.getString(PREFERENCES_INSTALL_ID, null) == null) {
            String id = UUID.randomUUID().toString();
            Log.d(StringHelpers.getLogTag(this), String.format("Setting new user device id: %s", id));
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(PREFERENCES_INSTALL_ID, id);
            editor.commit();
        }
        return this.preferences.getString(PREFERENCES_INSTALL_ID, null);
    }

    public String getUserToken() {
        return this.preferences.getString(PREFERENCES_CURRENT_USER_TOKEN, null);
    }

    public void setUserToken(String userToken) {
        Log.d(StringHelpers.getLogTag(this), "Setting new user token");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PREFERENCES_CURRENT_USER_TOKEN, userToken);
        editor.commit();
    }

    public String getUserEmail() {
        // The "unknown" default applies only while the key has never been written; after logout
        // stores "" this returns the empty string.
        return this.preferences.getString(PREFERENCES_CURRENT_USER_EMAIL, "unknown");
    }

    public void setUserEmail(String email) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PREFERENCES_CURRENT_USER_EMAIL, email);
        editor.commit();
    }

    public String getUserName() {
        return this.preferences.getString(PREFERENCES_CURRENT_USER_NAME, "unknown");
    }

    public void setUserName(String name) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PREFERENCES_CURRENT_USER_NAME, name);
        editor.commit();
    }

    public int getUserId() {
        return this.preferences.getInt(PREFERENCES_CURRENT_USER_ID, -1);
    }

    public void setUserId(int userId) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(PREFERENCES_CURRENT_USER_ID, userId);
        editor.commit();
    }

    public int getCurrentClubId() {
        return this.preferences.getInt(PREFERENCES_CURRENT_CLUB_ID, -1);
    }

    public void setCurrentClubId(int clubId) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(PREFERENCES_CURRENT_CLUB_ID, clubId);
        editor.commit();
    }

    public boolean isUserLoggedIn() {
        return this.getUserToken() != null;
    }

    public void logout() {
        // Under SharedPreferences rules, putting a null string removes the key, so getUserToken
        // then returns null and isUserLoggedIn returns false.
        this.setUserToken(null);
        this.setUserId(-1);
        this.setCurrentClubId(-1);
        this.setUserEmail("");
        this.setUserName("");
        Intent intent = new Intent(this.context, LoginActivity.class);
        // If a LoginActivity is already in the task, CLEAR_TOP closes the activities above it;
        // without the flag a new one would be stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }
}
