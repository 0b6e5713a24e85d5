package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for Facebook's Messenger share dialog (the Messenger app isn't here): hands the link
 * to Messenger with a plain send intent.
 */
public class MessageDialog {
    static final String MESSENGER_PACKAGE = "com.facebook.orca";

    public static void show(Activity activity, ShareLinkContent content) {
        send(activity, String.valueOf(content.getContentUrl()));
    }

    static void send(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(MESSENGER_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(intent);
    }
}
