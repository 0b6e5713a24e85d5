package com.amazonaws.mobile.user;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;

/**
 * Stand-in for the AWS Mobile Hub identity manager (a sign-in service that can't be reached
 * here): signs in with the Facebook account set on this device through FacebookStandIn.
 */
public class IdentityManager {
    private volatile IdentityProvider currentProvider;

    /**
     * Signs in with the device's Facebook account; false when no account is set.
     */
    public boolean signInWithFacebook() {
        AccessToken token = FacebookStandIn.logIn();
        currentProvider = token == null ? null : new IdentityProvider(token.getUserId());
        return currentProvider != null;
    }

    public boolean isUserSignedIn() {
        return currentProvider != null;
    }

    public IdentityProvider getCurrentIdentityProvider() {
        return currentProvider;
    }

    public void signOut() {
        FacebookStandIn.logOut();
        currentProvider = null;
    }
}
