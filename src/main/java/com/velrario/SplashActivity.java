package com.velrario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.mobile.AWSMobileClient;

/**
 * The launcher: a signed-in user goes on to MainActivity, anyone else to SignInActivity.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the client first, because the next line reads defaultMobileClient().
        AWSMobileClient.initializeMobileClientIfNecessary(this);
        boolean signedIn = AWSMobileClient.defaultMobileClient().getIdentityManager().isUserSignedIn();
        startActivity(new Intent(this, signedIn ? MainActivity.class : SignInActivity.class));
        // Finishing keeps the launcher out of the back stack, so back from either target leaves
        // the app.
        finish();
    }
}
