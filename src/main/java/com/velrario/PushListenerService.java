/*
 * Receives GCM push messages and routes each one. When this app's process is in the foreground,
 * the raw data Bundle is rebroadcast locally under ACTION_SNS_NOTIFICATION for the running UI to
 * handle. Otherwise the text is parsed into a PushMessage and shown as a system notification that
 * reopens MainActivity with the same data attached. getMessage holds the single rule for
 * extracting text, and notificationNumber is static state shared by all notifications.
 */
package com.velrario;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.velrario.API.PushMessage;
import com.velrario.helpers.CallbackInterface;

import java.util.List;

public class PushListenerService extends GcmListenerService {

    public static final String ACTION_SNS_NOTIFICATION = "sns-notification";
    public static final String INTENT_SNS_NOTIFICATION_FROM = "from";
    public static final String INTENT_SNS_NOTIFICATION_DATA = "data";
    private static final String LOG_TAG = PushListenerService.class.getSimpleName();

    /**
     * Incremented once per notification so each one gets a new id instead of replacing the
     * previous one; it restarts from 0 in a new process.
     */
    private static int notificationNumber = 0;

    public static String getMessage(Bundle data)
    {
        // The default key takes priority: {default: "hi", message: "x"} yields "hi", and a bundle
        // with neither key yields the empty string.
        if (data.containsKey("default")) {
            return data.getString("default");
        }
        else {
            return data.getString("message", "");
        }
    }

    private static boolean isForeground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

// get the info from the currently running app processes
        List< ActivityManager.RunningAppProcessInfo> taskInfo = am.getRunningAppProcesses();

        String packageName = context.getPackageName();

        // Returns true only if the process named after this package has IMPORTANCE_FOREGROUND;
        // lower importance levels count as background.
        for(ActivityManager.RunningAppProcessInfo appProcess : taskInfo)
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    packageName.equals(appProcess.processName))
                return true;
        return false;
    }

    private void displayNotification(Bundle data) {

        final String message = getMessage(data);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity by clearing the activities
        // above it and delivering this intent, instead of stacking a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A time-based request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
        // not overwrite the extras of an earlier notification's intent.
        int requestID = (int) System.currentTimeMillis();
        notificationIntent.putExtra(INTENT_SNS_NOTIFICATION_DATA, data);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // parse calls this callback before returning, with the title and text possibly
        // personalized from MainFragment.friendList.
        PushMessage.parse(message, new CallbackInterface<PushMessage>() {
            @Override
            public void onCallback(PushMessage pushMessage) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getBaseContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(pushMessage.title)
                                .setContentText(pushMessage.text)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentIntent(contentIntent)
                                .setLights(Color.MAGENTA, 1500, 700);


                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // notificationID allows you to update the notification later on.
                notificationManager.notify(notificationNumber++, mBuilder.build());
            }
        });
    }

    /*
     * Broadcast message, so if the app is in foreground we can handle the
     * message
     */
    private void broadcast(String from, Bundle data) {
        // The local broadcast stays inside this app's process, and only receivers registered for
        // ACTION_SNS_NOTIFICATION get it.
        Intent intent = new Intent(ACTION_SNS_NOTIFICATION);
        intent.putExtra(INTENT_SNS_NOTIFICATION_FROM, from);
        intent.putExtra(INTENT_SNS_NOTIFICATION_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = getMessage(data);

        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "Message: " + message);

        // The two paths are exclusive: a foreground app gets only the in-app broadcast and never a
        // system notification.
        if (isForeground(this)) {
            broadcast(from, data);
        } else {
            displayNotification(data);
        }
    }
}
