/*
 * Shows the sign-in screen; when the button's Facebook sign-in succeeds, it starts MainActivity
 * and finishes itself, and when sign-in fails it stays and shows a short toast.
 */
package com.velrario;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;

/**
 * Signs in with the Facebook account on this device, then opens MainActivity.
 */
public class SignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is set up here as well as in SplashActivity because this screen can also be
        // started directly, as JobsTest does.
        AWSMobileClient.initializeMobileClientIfNecessary(this);
        setContentView(R.layout.activity_sign_in);
        findViewById(R.id.button_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AWSMobileClient.defaultMobileClient().getIdentityManager().signInWithFacebook()) {
                    startActivity(new Intent(SignInActivity.this, MainActivity.class));
                    // Finishing removes this screen from the back stack, so pressing back in
                    // MainActivity does not return to sign-in.
                    finish();
                } else {
                    Toast.makeText(SignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
