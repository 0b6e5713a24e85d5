/*
 * Prompts for a single line of text and hands the entered string to a callback.
 */
package com.velrario.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

public class TextDialog {
    public static void showDialog(Context context, String text, final CallbackInterface<String> callback) {
        // A null or empty value is replaced by a sample suggestion that fills the field in
        // advance.
        if (text == null || text.isEmpty()) {
            text = "Something fun?";
        }
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Input your activity suggestion")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the text as it stands when OK is pressed. The callback must not
                        // be null. No other button exists, and closing the dialog another way
                        // invokes nothing.
                        callback.onCallback(input.getText().toString());
                    }
                });
        builder.show();
    }
}
