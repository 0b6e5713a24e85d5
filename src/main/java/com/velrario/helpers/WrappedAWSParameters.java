/*
 * Static access to the AWS mobile client. It holds the LambdaFunctions proxy built by initialize
 * and reads the user id of the current identity provider.
 */
package com.velrario.helpers;

import android.content.Context;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobile.user.IdentityProvider;
import com.velrario.API.LambdaFunctions;

public class WrappedAWSParameters {

    private static LambdaFunctions lambdaFunctionsInstance;

    public static void initialize(Context context) {
        // Every call builds a new proxy and replaces the one held before.
        lambdaFunctionsInstance = AWSMobileClient.defaultMobileClient().getCloudFunctionFactory(context).build(LambdaFunctions.class);
    }

    public static String getMyFacebookId() {
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        IdentityProvider facebookProvider = identityManager.getCurrentIdentityProvider();
        // Uses whatever provider is current, and fails if no user is signed in, because
        // getCurrentIdentityProvider would give null.
        return facebookProvider.getUserId();
    }

    public static LambdaFunctions getLambdaFunctionInstance() {
        if(lambdaFunctionsInstance == null) {
            // Thrown until initialize(Context) has run once.
            throw new IllegalStateException("Lambda functions not initialized.");
        }
        return lambdaFunctionsInstance;
    }

}
