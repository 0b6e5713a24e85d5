package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;

/**
 * Stand-in for the AWS Mobile Hub client (sign-in and push services that can't be reached here):
 * one client per process holding the identity manager, the push manager and the Lambda factory.
 */
public class AWSMobileClient {
    private static AWSMobileClient instance;

    private final IdentityManager identityManager = new IdentityManager();
    private final PushManager pushManager = new PushManager();

    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
    }

    public static synchronized AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public LambdaInvokerFactory getCloudFunctionFactory(Context context) {
        return new LambdaInvokerFactory(identityManager);
    }

    public void handleOnResume() {
    }

    public void handleOnPause() {
    }
}
