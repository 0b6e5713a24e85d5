/*
 * Turns a raw push string into a notification title and text. parse reads the string as JSON into
 * a PushMessage and falls back to treating the whole string as plain text. When a userId is
 * present, populate finds the matching friend in MainFragment.friendList through the userId in
 * that friend's activity record. It then replaces each <...> placeholder in text with the friend's
 * name, or with Someone if no friend matches. The callback runs on the calling thread before
 * populate returns.
 */
package com.velrario.API;

import com.google.gson.Gson;
import com.velrario.MainFragment;
import com.velrario.helpers.CallbackInterface;

import java.util.Iterator;
import java.util.regex.Matcher;

public class PushMessage {
    public String userId;
    public String realFbId;
    public String text;
    public String title;
    public boolean refreshUserList;

    /**
     * Gson uses this no-arg constructor, so fields missing from the JSON keep these defaults.
     */
    public PushMessage()
    {
        text = "<param> is also up for hanging out." ;
        refreshUserList = true;
        title = "HangOut";
    }

    public PushMessage(String message)
    {
        text = message;
        refreshUserList = true;
        title = "HangOut";
    }

    public void populate(final CallbackInterface<PushMessage> callback) {
        if (userId == null) {
            callback.onCallback(this);
        } else {
            getFriend(new CallbackInterface<Friend>() {
                @Override
                public void onCallback(Friend f) {
                    if (f == null) {
                        // The non-greedy <(.*?)> replaces each bracketed placeholder separately;
                        // for example "<a> and <b>" becomes "Someone and Someone".
                        text = text.replaceAll("<(.*?)>", "Someone");
                    } else {
                        // quoteReplacement makes $ or \ in a name literal; a found friend also
                        // takes over the title and turns off refreshUserList.
                        text = text.replaceAll("<(.*?)>", Matcher.quoteReplacement(f.name));
                        title = f.name;
                        refreshUserList = false;
                    }
                    callback.onCallback(PushMessage.this);
                }
            });
        }
    }

        public static void parse(String message, CallbackInterface<PushMessage> callback)
        {
            Gson gson = new Gson();
            PushMessage mes;
            try {
                // When Gson throws, the raw string becomes the text; a null result, as Gson
                // returns for empty input, is handled the same way below.
                mes = gson.fromJson(message, PushMessage.class);
            }
            catch( Exception e) {
                mes = new PushMessage(message);
            }
            if (mes == null) {
                mes = new PushMessage(message);
            }
            mes.populate(callback);

        }

    private void getFriend(CallbackInterface<Friend> callback) {
        if (MainFragment.friendList != null) {
            Iterator<Friend> iterator = MainFragment.friendList.iterator();
            while (iterator.hasNext()) {
                final Friend f = iterator.next();
                if (f.getUserActivities() == null) {
                    continue;
                }
                // Matches on the activity record's userId rather than the friend id; friends
                // without a record are skipped.
                if (f.getUserActivities().userId.equals(userId)) {
                    callback.onCallback(f);
                    return;
                }

            }
        }
        callback.onCallback(null);
    }
    }
