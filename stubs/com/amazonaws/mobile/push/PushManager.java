package com.amazonaws.mobile.push;

/**
 * Stand-in for the AWS Mobile Hub push manager (a push service that can't be reached here): only
 * keeps whether push is enabled.
 */
public class PushManager {
    private volatile boolean pushEnabled = true;

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
