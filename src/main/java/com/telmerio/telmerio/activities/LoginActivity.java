/*
 * Signs a user in and loads their network before opening NavDrawerActivity. A user already marked
 * as logged in by Preferences goes straight to the hub; otherwise the sign-in button validates the
 * email and password, sends a login request, and saves the returned token. It then requests
 * my-network.json, writing the user, notifications, feed item types, clubs and memberships to the
 * local database and the user id, current club, email and name to Preferences. The progress dialog
 * stays up across both requests and is dismissed when either fails or once the network data is
 * stored.
 */
package com.telmerio.telmerio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.DatabaseClubsHelper;
import com.telmerio.telmerio.database.DatabaseHelper;
import com.telmerio.telmerio.database.DatabaseUsersHelper;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.helpers.ViewHelpers;
import com.telmerio.telmerio.models.Club;
import com.telmerio.telmerio.models.User;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.GenericRequestModel;
import com.telmerio.telmerio.service.request.models.LoginModel;
import com.telmerio.telmerio.service.response.models.LoginResponseModel;
import com.telmerio.telmerio.service.response.models.MyNetworkResponse;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    /**
     * Shown from the sign-in press until the second request ends; setCancelable(false) keeps the
     * user from dismissing it in between.
     */
    private ProgressDialog progress;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelmerioApplication application = (TelmerioApplication)getApplication();
        application.trackScreenView("Login");

        setContentView(R.layout.activity_login);

        Preferences p = new Preferences(this);
        // The progress dialog is built on both paths: the logged-in path opens the hub over this
        // form, and Back from the hub shows the form, which can sign in again.
        progress = new ProgressDialog(this);
        progress.setTitle("Logging in");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (p.isUserLoggedIn())
            onSignInComplete();
    }

    public String getEmailFieldText() {
        return ViewHelpers.getEditTextValue(this, R.id.login_email_edit_text);
    }

    public String getPasswordFieldText() {
        return ViewHelpers.getEditTextValue(this, R.id.login_password_edit_text);
    }

    /**
     * Invalid details only show a toast; no request is sent and the dialog is not shown.
     */
    public void signInButtonPressed(View v) {
        LoginModel model = new LoginModel(getEmailFieldText(), getPasswordFieldText());

        if (!model.isValid()) {
            Toast.makeText(this, getString(R.string.login_invalid_details_toast_text), Toast.LENGTH_LONG).show();
        }
        else {
            progress.show();
            new APIService<LoginResponseModel>(this, LoginResponseModel.class, new ServiceResponseHandler<LoginResponseModel>(this) {

                public void onFailure() {
                    progress.dismiss();
                }

                @Override
                public void onSuccess(LoginResponseModel model) {
                    Preferences p = new Preferences(LoginActivity.this);
                    // The token is stored before loadMyNetwork starts the second request, which
                    // runs only after the login succeeded.
                    p.setUserToken(model.data);

                    TelmerioApplication application = (TelmerioApplication) LoginActivity.this.getApplication();
                    application.onApplicationResumed();

                    loadMyNetwork();
                }
            }).execute(model);
        }
    }

    /**
     * Register, forgot-password and Facebook sign-in all hand a URL from string resources to the
     * browser and leave this screen as it is.
     */
    public void registerButtonPressed(View v) {
        String registerURL = getString(R.string.TELMERIO_REGISTER_USER_URL);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerURL));
        startActivity(browserIntent);
    }

    public void forgotPasswordButtonPressed(View v) {
        String forgotPasswordUrl = getString(R.string.TELMERIO_FORGOT_PASSWORD_URL);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(forgotPasswordUrl));
        startActivity(browserIntent);
    }

    /**
     * Starts the hub without finishing this activity, so it stays beneath it on the back stack.
     */
    public void onSignInComplete() {
        Intent intent = new Intent(this, NavDrawerActivity.class);
        startActivity(intent);
    }

    public void facebookSignInPressed(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.TELMERIO_FACEBOOK_LOGIN)));
        startActivity(browserIntent);
    }

    public void showToast(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    public void loadMyNetwork() {

        GenericRequestModel model = new GenericRequestModel("my-network.json");
        new APIService<MyNetworkResponse>(this, MyNetworkResponse.class, new ServiceResponseHandler<MyNetworkResponse>(this) {

            public void onFailure() {
                progress.dismiss();
            }

            @Override
            public void onSuccess(MyNetworkResponse model) {

                User user = model.data.user;
                List<Club> clubs = model.data.clubs;

                // A missing club list becomes empty, so the club and membership updates below
                // still run.
                if (clubs == null)
                    clubs = new ArrayList<>();

                DatabaseHelper.addUpdateFeedItemTypes(getHelper(), model.data.feedItemTypes);
                DatabaseUsersHelper.addUpdateUserFromLoginResponse(getHelper(), user);
                DatabaseUsersHelper.updateUserNotifications(getHelper(), user.userId, model.data.notifications);
                DatabaseClubsHelper.addUpdateClubs(getHelper(), clubs);
                // Memberships are updated after addUpdateClubs, so the clubs from this response
                // are stored first.
                DatabaseClubsHelper.updateClubMemberships(getHelper(), user, clubs);

                Preferences p = new Preferences(LoginActivity.this);
                p.setUserId(user.userId);

                // If the user has a primary club set, use this as the current club id
                if (user.primaryClubId > 0) {
                    DatabaseClubsHelper.addClubView(getHelper(), user.userId, user.primaryClubId);
                    p.setCurrentClubId(user.primaryClubId);
                }

                // Stores the text in the email field when the response arrives, not an address
                // returned by the server.
                p.setUserEmail(LoginActivity.this.getEmailFieldText());
                p.setUserName(user.fullName);

                // Initialise user voice now we have a user!
                TelmerioApplication application = (TelmerioApplication) getApplication();
                application.initUserVoice();

                // Dismissing the dialog and starting the hub are posted to the UI thread and run
                // after all the database and Preferences writes above.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        onSignInComplete();
                    }
                });
            }
        }).execute(model);
    }
}
