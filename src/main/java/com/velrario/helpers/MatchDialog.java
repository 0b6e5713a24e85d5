/*
 * Shows a push message as an alert. When the message carries realFbId, the alert offers to open a
 * chat with that id.
 */
package com.velrario.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.velrario.API.PushMessage;
import com.velrario.R;

public class MatchDialog {
    public static void showDialog(final Context context, final PushMessage message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(message.title)
                .setMessage(message.text)
                .setIcon(R.mipmap.ic_launcher);
        // With an id the user picks Chat or Later. Without one the only button is OK.
        if (message.realFbId != null) {
            dialog.setNegativeButton("Later", null)
                    .setPositiveButton("Chat", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MatchDialog.openChat(context, message.realFbId);
                        }
                    });
        } else {
            dialog.setPositiveButton("OK", null);
        }
        // show() returns the created AlertDialog, and making it non-cancellable means back or an
        // outside tap cannot close it, so one of the buttons must be pressed.
        dialog.show().setCancelable(false);
    }

    public static void openChat(Context context, String fbId) {
        // Opens the Messenger compose deep link; without an app for this scheme the user is told.
        Uri uri = Uri.parse("fb://messaging/compose/" + fbId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open the chat", Toast.LENGTH_SHORT).show();
        }
    }
}
