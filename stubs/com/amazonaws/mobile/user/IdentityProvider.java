package com.amazonaws.mobile.user;

/**
 * Stand-in for the AWS Mobile Hub sign-in provider: the Facebook account that signed in.
 */
public class IdentityProvider {
    private final String userId;

    IdentityProvider(String userId) {
        this.userId = userId;
    }

    /** The signed-in user's Facebook id. */
    public String getUserId() {
        return userId;
    }
}
