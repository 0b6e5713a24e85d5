/*
 * Each constant is a dialog that is shown only until the user confirms it once. A flag stored
 * under the constant's name in the "IntroDialog" preferences records that confirmation. Once the
 * flag is set, showDialog skips the dialog and runs the callback right away, so callers continue
 * along the same path either way.
 */
package com.velrario.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.velrario.R;

public enum IntroDialog {
    INTRO("Intro", "Choose what you want to do and at what time."),
    REQUEST("Send hang out request?", "An anonymous request will be sent to your friend that someone wants to hang out.");

    private String title;
    private String text;

    private IntroDialog(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public void showDialog(Context context, String param, final CallbackInterface<Void> callback) {
        final SharedPreferences sp = context.getSharedPreferences("IntroDialog", Context.MODE_PRIVATE);
        boolean showed = sp.getBoolean(this.name(), false);
        if (!showed) {
            String textWithParam = text;
            if (param != null) {
                // replaceAll reads "<param>" as a regular expression and param as a replacement
                // string, in which $ and \ have special meaning.
                textWithParam = text.replaceAll("<param>", param);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(textWithParam)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit() writes the flag synchronously before the callback runs.
                            // Only OK sets the flag, so a cancelled dialog appears again next
                            // time.
                            sp.edit().putBoolean(IntroDialog.this.name(), true).commit();
                            if (callback != null) {
                                callback.onCallback(null);
                            }
                        }
                    });
            if (callback != null) {
                // The Cancel button is added only when there is a callback to skip. Cancelling
                // dismisses the dialog without calling it.
                dialog.setNegativeButton(android.R.string.cancel, null);
            }
            dialog.show();
        } else {
            if (callback != null) {
                callback.onCallback(null);
            }
        }
    }
}
