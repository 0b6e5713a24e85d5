package com.facebook;

/**
 * Stand-in for Facebook's access token (sign-in can't be reached here): the signed-in account.
 */
public class AccessToken {
    private final String userId;

    AccessToken(String userId) {
        this.userId = userId;
    }

    /** The signed-in account's token; null when signed out. */
    public static AccessToken getCurrentAccessToken() {
        return FacebookStandIn.currentToken();
    }

    public String getUserId() {
        return userId;
    }
}
