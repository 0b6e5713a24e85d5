package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for Facebook's app invite dialog (Facebook's apps aren't here): hands the app link to
 * Messenger as MessageDialog does.
 */
public class AppInviteDialog {
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        MessageDialog.send(activity, content.getApplinkUrl());
    }
}
