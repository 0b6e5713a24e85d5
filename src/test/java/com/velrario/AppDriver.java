package com.velrario;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.amazonaws.mobile.AWSMobileClient;
import com.facebook.FacebookStandIn;
import com.google.gson.Gson;
import com.velrario.API.Activities;
import com.velrario.API.FriendListResponse;
import com.velrario.API.UserActivities;
import com.velrario.backend.LambdaBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user and its outside world would: sets the stand-ins' input, signs in from
 * the launcher and runs the main looper.
 */
final class AppDriver {
    /**
     * The seeded location. report() places other users relative to it.
     */
    static final double LATITUDE = 59.3293;
    static final double LONGITUDE = 18.0686;

    private AppDriver() {
    }

    /** A fresh world: me with the given friends (id, name pairs), no reports, a location fix. */
    static void start(String me, String... friends) {
        // These objects and MainFragment's statics outlive a test, so each start clears them and
        // signs out any client left signed in.
        FacebookStandIn.reset();
        LambdaBackend.reset();
        MainFragment.friendList = null;
        MainFragment.unprocessedMessages.clear();
        if (AWSMobileClient.defaultMobileClient() != null) {
            AWSMobileClient.defaultMobileClient().getIdentityManager().signOut();
        }
        // Async tasks run inline, so their results are in before the next step of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FacebookStandIn.addUser(me, "Me", "file:///nonexistent/" + me + ".png");
        // friends alternates id and name, so its length must be even. An odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < friends.length; i += 2) {
            FacebookStandIn.addUser(friends[i], friends[i + 1], "file:///nonexistent/" + friends[i] + ".png");
            FacebookStandIn.addFriends(me, friends[i]);
        }
        FacebookStandIn.setDeviceAccount(me);
        Application app = RuntimeEnvironment.getApplication();
        // Permission and a GPS last-known location are set before any activity starts, so
        // GeoLocation finds a location at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LATITUDE, LONGITUDE));
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time, so it counts as newer than any older last-known location.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Another user reports an activity to the backend, starting now, this far north of me. */
    static void report(String fbId, Activities activity, double kmNorth) {
        // One degree of latitude is about 111.2 km, so kmNorth 2 adds about 0.018°. Longitude
        // stays the same, so the distance runs due north.
        UserActivities ua = new UserActivities(fbId, System.currentTimeMillis(), LATITUDE + kmNorth / 111.2,
                LONGITUDE, 20, Collections.singletonList(activity), "");
        // Goes straight to the backend without passing through the app's screens.
        LambdaBackend.invoke("updateMyActivities", fbId, new Gson().toJson(ua));
    }

    /** Launches the app as the launcher does, signs in on SignInActivity and opens the main screen. */
    static MainActivity signIn() {
        // Each screen is built from the intent the one before it started, as the platform would
        // do.
        Robolectric.buildActivity(SplashActivity.class).setup();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, nextStarted()).setup().get();
        signIn.findViewById(R.id.button_signin).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // Runs the work the screens posted to the main looper, so the main screen is settled when
        // it is returned.
        idle();
        return main;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run, as MainFragment's delayed reports wait for it. */
    static void wait(int seconds) {
        // Moves the paused looper's clock forward and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static ListView friendList(MainActivity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    static int rowCount(MainActivity main) {
        // Footer views are not friends, so they are left out of the count.
        return friendList(main).getCount() - friendList(main).getFooterViewsCount();
    }

    /** The row of the friend at that position, as the list shows it. */
    static View row(MainActivity main, int position) {
        ListView list = friendList(main);
        // The adapter builds a fresh view for that position. It is not the view on screen, so
        // changing it shows nothing.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(MainActivity main, int position) {
        // The position is passed as both the position and the id.
        friendList(main).performItemClick(row(main, position), position, position);
        idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle);
    }

    static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** What the backend holds of a user, as a friend of theirs fetches it; null for nothing. */
    static UserActivities record(String fbId) {
        // Asks as a caller named "someone" for one friend's reports. The answer lists only the
        // reports the backend holds.
        String json = LambdaBackend.invoke("getFriendsActivities", "someone", "{\"friends\":[\"" + fbId + "\"]}");
        List<UserActivities> friends = new Gson().fromJson(json, FriendListResponse.class).friends;
        // An empty answer means that user has no report.
        return friends.isEmpty() ? null : friends.get(0);
    }
}
