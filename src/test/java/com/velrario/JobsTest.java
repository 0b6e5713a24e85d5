/*
 * End-to-end Robolectric tests, one per user-facing job. Each test starts with AppDriver.start,
 * which resets the Facebook side, the backend, MainFragment's static list and messages, and the
 * location. The test then drives screens through clicks, dialogs, pushes and the main looper.
 * AppDriver runs async tasks inline, so the effects of a click are visible after idle(); reports
 * that MainFragment delays only appear after AppDriver.wait advances the clock. Assertions check
 * what the user sees and what the backend holds for ME.
 */
package com.velrario;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amazonaws.mobile.AWSMobileClient;
import com.facebook.AccessToken;
import com.velrario.API.Activities;
import com.velrario.API.FacebookAPI;
import com.velrario.API.Friend;
import com.velrario.backend.LambdaBackend;
import com.velrario.helpers.CallbackInterface;
import com.velrario.helpers.GeoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.velrario.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the app, from where a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Facebook ids for the signed-in user and a friend; where ALICE is the only friend with a
     * report, her row is at position 0.
     */
    private static final String ME = "100";
    private static final String ALICE = "200";

    @Test
    public void launchSignsInAndShowsHomeOnce() {
        start(ME);
        // After start, nobody is signed in, so the launcher routes to SignInActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toSignIn = nextStarted();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
        signIn.findViewById(R.id.button_signin).performClick();
        // A successful sign-in finishes the sign-in screen before MainActivity is built from the
        // next started intent.
        assertTrue(signIn.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        idle();
        // The title comes from app_name, the fragment is found by the tag
        // NavigationDrawer.showHome gives it, and a first launch shows an intro dialog.
        assertEquals("Velrario", main.getSupportActionBar().getTitle());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MainFragment"));
        assertEquals("Intro", title(latestDialog()));
        press(latestDialog(), BUTTON_POSITIVE);

        // On the second launch the launcher sees a signed-in user and goes straight to
        // MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The shown-dialog count is still 1, so the intro does not appear on later launches.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void signInWithoutAccountStaysAndSaysSo() {
        start(ME);
        // With no account on the device, signInWithFacebook fails, so no activity starts and the
        // failure toast appears.
        com.facebook.FacebookStandIn.setDeviceAccount(null);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.button_signin).performClick();
        assertNull(nextStarted());
        assertFalse(signIn.isFinishing());
        assertEquals("Facebook sign-in failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendListShowsReportsFiltersAndRefreshes() throws Exception {
        // Alice (200) and Bob (300) are both friends, but only Alice has a report, 2 km north.
        start(ME, ALICE, "Alice", "300", "Bob");
        report(ALICE, Activities.EAT, 2);
        MainActivity main = signIn();
        // Bob has no record, so he is hidden and only Alice's row counts; the footer is excluded
        // by rowCount.
        assertEquals(1, rowCount(main));
        View alice = row(main, 0);
        assertEquals("Alice", text(alice, R.id.list_item_title));
        assertEquals("Now", text(alice, R.id.list_item_from));
        assertEquals("EAT", text(alice, R.id.list_item_activity));
        // Index 1 of getCompoundDrawables is the top drawable, the activity icon shown above its
        // name.
        assertNotNull(((TextView) alice.findViewById(R.id.list_item_activity)).getCompoundDrawables()[1]);
        // The report is 2/111.2 degrees north, about 2000 m away, which getDistance rounds to 2.
        assertEquals("2 km away", text(alice, R.id.list_item_distance));
        assertEquals("Ping", text(alice, R.id.list_item_status));

        ((CheckBox) main.findViewById(R.id.checkbox_showall)).setChecked(true);
        // With show-all on, Bob appears after Alice with an empty distance because he has no
        // record.
        assertEquals(2, rowCount(main));
        assertEquals("Bob", text(row(main, 1), R.id.list_item_title));
        assertEquals("", text(row(main, 1), R.id.list_item_distance));

        report("300", Activities.WALK, 5);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // invokes the refresh as a swipe would, and the reload fetches Bob's new report.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainer))).onRefresh();
        idle();
        ((CheckBox) main.findViewById(R.id.checkbox_showall)).setChecked(false);
        // With show-all off again, Bob stays listed now that he has a WALK record.
        assertEquals(2, rowCount(main));
        assertEquals("WALK", text(row(main, 1), R.id.list_item_activity));
    }

    @Test
    public void chosenActivityIsShownKeptAndReportedAfterTheDelay() {
        start(ME);
        MainActivity main = signIn();
        Button activityButton = (Button) main.findViewById(R.id.activity_button);
        ViewGroup choices = (ViewGroup) main.findViewById(R.id.activity_buttons);
        // "Any" is the label while no activity is chosen.
        assertEquals("Any", activityButton.getText().toString());
        activityButton.performClick();
        assertEquals(View.VISIBLE, choices.getVisibility());
        // Choice buttons are found by their Activities tag. Picking one hides the choices and
        // labels the button with the name written with only its first letter in upper case.
        choices.findViewWithTag(Activities.EAT).performClick();
        assertEquals("Eat", activityButton.getText().toString());
        assertEquals(View.GONE, choices.getVisibility());
        // The report is delayed: the backend has nothing for ME after 10 s but has EAT after 16 s.
        AppDriver.wait(10);
        assertNull(record(ME));
        AppDriver.wait(6);
        assertEquals(Collections.singletonList(Activities.EAT), record(ME).activities);

        // CUSTOM with no text kept yet offers a prompt to edit.
        choices.findViewWithTag(Activities.CUSTOM).performClick();
        // The prompt's EditText sits in the dialog's custom panel, prefilled with "Something
        // fun?", and pressing the positive button keeps the typed text.
        AlertDialog dialog = latestDialog();
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("Something fun?", input.getText().toString());
        input.setText("Climbing");
        press(dialog, BUTTON_POSITIVE);
        assertEquals("Climbing", activityButton.getText().toString());
        AppDriver.wait(16);
        // The typed text is reported in customText after the same delay.
        assertEquals("Climbing", record(ME).customText);
    }

    @Test
    public void chosenTimeIsShownAndReported() {
        start(ME);
        MainActivity main = signIn();
        Button timeButton = (Button) main.findViewById(R.id.time_from);
        assertEquals("Now", timeButton.getText().toString());
        timeButton.performClick();
        // The time button opens a TimePickerDialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        // Three hours ahead; the hour wraps past midnight when needed, e.g. 22:30 becomes 01:30.
        later.add(Calendar.HOUR_OF_DAY, 3);
        picker.updateTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // The button shows a zero-padded 24-hour time, e.g. 9:05 as "09:05".
        String shown = String.format(Locale.ENGLISH, "%02d:%02d", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        assertEquals(shown, timeButton.getText().toString());
        AppDriver.wait(16);
        Calendar reported = Calendar.getInstance();
        reported.setTimeInMillis(record(ME).startTime);
        // Only the hour and minute are compared, the two fields the picker sets.
        assertEquals(later.get(Calendar.HOUR_OF_DAY), reported.get(Calendar.HOUR_OF_DAY));
        assertEquals(later.get(Calendar.MINUTE), reported.get(Calendar.MINUTE));
    }

    @Test
    public void pingAsksOnceRetriesAFailureAndIsSentOnce() {
        start(ME, ALICE, "Alice");
        report(ALICE, Activities.EAT, 2);
        MainActivity main = signIn();
        // Signed out of the backend, the ping fails and the row goes back to "Ping".
        AWSMobileClient.defaultMobileClient().getIdentityManager().signOut();
        // Clicking a "Ping" row asks for confirmation first.
        clickRow(main, 0);
        assertEquals("Send hang out request?", title(latestDialog()));
        press(latestDialog(), BUTTON_POSITIVE);
        // While signed out of the backend, the send fails and the row goes back to VISIBLE, shown
        // as "Ping".
        assertEquals("Ping", text(row(main, 0), R.id.list_item_status));

        AWSMobileClient.defaultMobileClient().getIdentityManager().signInWithFacebook();
        int dialogs = ShadowDialog.getShownDialogs().size();
        clickRow(main, 0);
        // After a failure, the next click sends without asking again, so the dialog count does not
        // change.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // A sent request shows "Pinged" and a toast confirms it.
        assertEquals("Pinged", text(row(main, 0), R.id.list_item_status));
        assertEquals("Friend notified", ShadowToast.getTextOfLatestToast());

        clickRow(main, 0);
        // A third click does not send again; it only says the notification was already sent.
        assertEquals("Notification already sent", message(latestDialog()));
    }

    @Test
    public void mutualPingMatchesAtOnceAndOpensTheChat() {
        start(ME, ALICE, "Alice");
        report(ALICE, Activities.EAT, 2);
        // Alice has already pinged ME on the backend, so ME's ping makes a match at once.
        LambdaBackend.invoke("suggestActivity", ALICE, "{\"friendFbId\":\"" + ME + "\"}");
        MainActivity main = signIn();
        clickRow(main, 0);
        press(latestDialog(), BUTTON_POSITIVE);
        // The match dialog names Alice, and her row changes to "Chat".
        assertEquals("Alice", title(latestDialog()));
        assertEquals("Alice is also up for hanging out.", message(latestDialog()));
        assertEquals("Chat", text(row(main, 0), R.id.list_item_status));
        // Without Messenger the chat button says so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an activity fail when no app resolves the intent,
        // so the chat button shows a toast instead.
        press(latestDialog(), BUTTON_POSITIVE);
        assertEquals("No app can open the chat", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // With checking off, clicking a Chat row starts an intent whose data ends in Alice's id.
        clickRow(main, 0);
        assertEquals("fb://messaging/compose/" + ALICE, nextStarted().getData().toString());
    }

    private static Bundle push(String text) {
        // The push text goes under the key "default" in the message bundle.
        Bundle data = new Bundle();
        data.putString("default", text);
        return data;
    }

    private static String matchFromAlice() {
        // Alice's backend userId comes from the merged friend list, so this must run after signIn
        // has loaded it.
        return "{\"userId\":\"" + MainFragment.friendList.get(0).getUserActivities().userId
                + "\",\"realFbId\":\"" + ALICE + "\"}";
    }

    @Test
    public void pushInFrontShowsTheMatchAndMarksTheFriend() {
        start(ME, ALICE, "Alice");
        report(ALICE, Activities.EAT, 2);
        MainActivity main = signIn();
        // With the app in front, a match push opens its dialog directly and marks the friend.
        Robolectric.setupService(PushListenerService.class).onMessageReceived("sns", push(matchFromAlice()));
        idle();
        assertEquals("Alice", title(latestDialog()));
        assertEquals("Chat", text(row(main, 0), R.id.list_item_status));

        // A push whose text isn't JSON is shown as it is.
        Robolectric.setupService(PushListenerService.class).onMessageReceived("sns", push("Hello there"));
        idle();
        // A plain-text push shows the default title with its text unchanged.
        assertEquals("HangOut", title(latestDialog()));
        assertEquals("Hello there", message(latestDialog()));
    }

    @Test
    public void pushBehindNotifiesAndItsTapShowsTheMatch() {
        start(ME, ALICE, "Alice");
        report(ALICE, Activities.EAT, 2);
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        // The app's own process is listed as cached, so the service treats the app as not in front
        // and posts a notification instead of a dialog.
        RunningAppProcessInfo behind = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        behind.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(behind));
        Robolectric.setupService(PushListenerService.class).onMessageReceived("sns", push(matchFromAlice()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The notification's saved intent launches MainActivity as a tap would, and the match
        // dialog and Chat status follow.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertEquals("Alice", title(latestDialog()));
        assertEquals("Chat", text(row(main, 0), R.id.list_item_status));
    }

    @Test
    public void inviteSharesTheAppLinkThroughMessenger() {
        start(ME);
        MainActivity main = signIn();
        // With no friends, the first row is the invite entry, and clicking it shares the app link
        // through a send intent aimed at the chat app's package.
        row(main, 0).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.orca", share.getPackage());
        assertEquals("http://link.example/invite", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signOutTurnsPushOffAndOpensSignIn() {
        start(ME);
        MainActivity main = signIn();
        main.findViewById(R.id.button_signout).performClick();
        idle();
        // The finished screen's delayed report goes with it.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing, stopping and destroying the activity must cancel its delayed report; after 60
        // s, a next-task time of zero means nothing is left scheduled.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        AppDriver.wait(60);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Sign-out turns push off, signs out of the identity manager, clears the Facebook token,
        // opens sign-in and finishes the main screen.
        assertFalse(AWSMobileClient.defaultMobileClient().getPushManager().isPushEnabled());
        assertFalse(AWSMobileClient.defaultMobileClient().getIdentityManager().isUserSignedIn());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenRestoresHomeThenLeaves() {
        start(ME);
        MainActivity main = signIn();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so that it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Waiting and computeScroll let the close animation finish before the drawer state is
        // read.
        AppDriver.wait(1);
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        FragmentManager fm = main.getSupportFragmentManager();
        // With the home fragment removed, back restores it instead of leaving.
        fm.beginTransaction().remove(fm.findFragmentByTag("MainFragment")).commitNow();
        main.onBackPressed();
        fm.executePendingTransactions();
        assertNotNull(fm.findFragmentByTag("MainFragment"));
        assertFalse(main.isFinishing());

        // With the drawer closed and home shown, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationIsAskedForThenEachFixIsReported() {
        start(ME);
        // Denied before sign-in, so GeoLocation only requests the permission and registers no
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = signIn();
        // 8 is GeoLocation.PERMISSION_REQUEST_CODE.
        assertEquals(8, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(main.mLocationservice.getLocation());
        assertNull(main.mLocationservice.getDistance(LATITUDE, LONGITUDE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant result of 0 is PERMISSION_GRANTED; after it, updates start and the last-known
        // fix set by start is picked up.
        main.onRequestPermissionsResult(GeoLocation.PERMISSION_REQUEST_CODE, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        // 0.1 degrees of latitude is about 11.1 km, which rounds to 11.
        assertEquals(Integer.valueOf(11), main.mLocationservice.getDistance(LATITUDE + 0.1, LONGITUDE));

        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A new fix one degree north reaches the backend with the next delayed report.
        shadowOf(lm).simulateLocation(location(LATITUDE + 1, LONGITUDE));
        idle();
        AppDriver.wait(16);
        assertEquals(LATITUDE + 1, record(ME).latitude, 1e-9);
    }

    @Test
    public void choicesAreRestoredOnTheNextStart() {
        start(ME);
        MainActivity main = signIn();
        ((ViewGroup) main.findViewById(R.id.activity_buttons)).findViewWithTag(Activities.WALK).performClick();
        // A fresh MainActivity shows the WALK choice from the earlier screen, so the choice
        // outlives the activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Walk", ((Button) main.findViewById(R.id.activity_button)).getText().toString());
    }

    @Test
    public void facebookCallsGetAUserInviteAndFindMessenger() {
        start(ME, ALICE, "Alice");
        MainActivity main = signIn();
        FacebookAPI facebook = new FacebookAPI();
        final Friend[] got = new Friend[1];
        facebook.getUser(ALICE, new CallbackInterface<Friend>() {
            @Override
            public void onCallback(Friend friend) {
                got[0] = friend;
            }
        });
        // getUser answers through its callback, which has run once the looper is idle.
        idle();
        assertEquals("Alice", got[0].name);
        assertEquals("file:///nonexistent/200.png", got[0].imageURL);

        // inviteFriends starts the same share intent as the invite row.
        facebook.inviteFriends(main);
        assertEquals("http://link.example/invite", nextStarted().getStringExtra(Intent.EXTRA_TEXT));

        // hasMessengerInstalled is false until a package with that name is installed.
        assertFalse(facebook.hasMessengerInstalled(main));
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(main.getPackageManager()).installPackage(messenger);
        assertTrue(facebook.hasMessengerInstalled(main));
    }
}
