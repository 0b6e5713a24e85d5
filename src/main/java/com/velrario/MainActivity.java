/*
 * The main screen shown after sign-in. It builds the toolbar, navigation drawer, sign-out button,
 * progress spinner and location helper in onCreate. While the activity is resumed and the user is
 * signed in, it listens for local push broadcasts and turns each one into a match dialog; it also
 * replays a notification carried by the launching intent through that same broadcast path. Back
 * presses, touches outside a registered view, and activity and permission results are each routed
 * to the drawer, MainFragment, a listener or GeoLocation.
 */
package com.velrario;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.facebook.appevents.AppEventsLogger;
import com.velrario.API.PushMessage;
import com.velrario.helpers.CallbackInterface;
import com.velrario.helpers.GeoLocation;
import com.velrario.helpers.MatchDialog;
import com.velrario.helpers.WrappedAWSParameters;
import com.velrario.navigation.NavigationDrawer;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    // Fields to handle navigation drawer
    
    private static final String BUNDLE_KEY_TOOLBAR_TITLE = "title"; 
    /**
     * Request code for the overlay settings screen; onActivityResult sends this code to
     * permissionToDrawOverlays and every other code to GeoLocation.
     */
    private static final int PERM_REQUEST_CODE_DRAW_OVERLAYS = 1233;
    /**
     * Created in setupNavigationMenu during onCreate; onBackPressed dereferences it without a null
     * check, so it must exist before any back press.
     */
    private NavigationDrawer navigationDrawer;
    private ActionBarDrawerToggle drawerToggle;
   
    private IdentityManager identityManager;
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    // Fields required for signing out
    //
    private Button signOutButton;
    /**
     * Created last in onCreate; it receives activity results and the location permission result
     * forwarded below.
     */
    public GeoLocation mLocationservice;

    //
    // Field required for showing a nice spinner
    //
    public ProgressDialog spinner;

    private Toolbar toolbar;

    private AppEventsLogger fbLogger;
    /**
     * This listener and mTouchOutsideView are set together as a single slot; a new registration
     * replaces the old pair.
     */
    private OnTouchOutsideViewListener mOnTouchOutsideViewListener;
    private View mTouchOutsideView;


    /**
     * Must run before setupNavigationMenu, because NavigationDrawer is handed the toolbar field
     * set here.
     */
    private void setupToolbar(Bundle savedInstanceState) {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    
        if (savedInstanceState != null) {
            assert getSupportActionBar() != null;
            // Restores the title that onSaveInstanceState stored under the same key.
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence(BUNDLE_KEY_TOOLBAR_TITLE));
        }          
    }

    private void setupSignInButtons() {
        signOutButton = (Button)findViewById(R.id.button_signout); 
        // onClick identifies this button by reference equality, so this stored instance must be
        // the one that is clicked.
        signOutButton.setOnClickListener(this);
    }


    private void setupNavigationMenu(Bundle savedInstanceState) {
        final DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        final ListView drawerList = (ListView) findViewById(R.id.nav_drawer_items);
        navigationDrawer = new NavigationDrawer(this, toolbar, drawer, drawerList, R.id.main_fragment_container);
        setupSignInButtons();

        // Home is shown only on first creation; after recreation the fragments restored by the
        // system are kept.
        if (savedInstanceState == null) {
            navigationDrawer.showHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fbLogger = AppEventsLogger.newLogger(this);
        
        // The client must be initialized before defaultMobileClient is read two lines below.
        AWSMobileClient.initializeMobileClientIfNecessary(this);
        WrappedAWSParameters.initialize(this);
        AWSMobileClient awsMobileClient = AWSMobileClient.defaultMobileClient();
        identityManager = awsMobileClient.getIdentityManager();
        // The setup methods below look up views, so the layout has to be set first.
        setContentView(R.layout.activity_main);
        setupToolbar(savedInstanceState);
        setupNavigationMenu(savedInstanceState);

        spinner=new ProgressDialog(this);
        spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLocationservice = new GeoLocation(this);
    }

    @Override
    public void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume's getIntent sees notification extras from the
        // newest launch, not the first one.
        setIntent(intent);
    }

    /**
     * Listener for push notifications.  For a notification to be processed, this activity must be in the 
     * foreground.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Registered in onResume and unregistered in onPause. It takes the notification
            // bundle, extracts the message text, parses it into a PushMessage and shows the dialog
            // from the parse callback.
            Log.d(LOG_TAG,
                "Received notification from local broadcast. Display it in a dialog.");
            Bundle data = intent.getBundleExtra(PushListenerService.INTENT_SNS_NOTIFICATION_DATA);
            String message = PushListenerService.getMessage(data);

            PushMessage.parse(message, new CallbackInterface<PushMessage>() {
                @Override
                public void onCallback(PushMessage object) {
                    displayMatchDialog(object);
                }
            });

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // When not signed in, the receiver is not registered and the spinner is left as is.
        if(!AWSMobileClient.defaultMobileClient().getIdentityManager().isUserSignedIn()) {
            // In the off chance the user gets to MainActivity without signing in or the
            // session has expired, forward the user to the SplashActivity to sign in again.
            Intent intent = new Intent(this, SplashActivity.class);
            // CLEAR_TOP reuses an existing SplashActivity in the task and drops the activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Run through mobile analytics SDK.
            AWSMobileClient.defaultMobileClient().handleOnResume();

            // Register notification listeners
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                    new IntentFilter(PushListenerService.ACTION_SNS_NOTIFICATION));

            // Clear the notifications.
            Bundle extras = getIntent().getExtras();
            // A notification tapped while the app was closed arrives as an intent extra rather
            // than a broadcast.
            if(extras != null && extras.getBundle(PushListenerService.INTENT_SNS_NOTIFICATION_DATA) != null) {
                // Broadcast the notification to display it in a dialog since the application is not in the
                // background.
                Intent messageIntent = new Intent(PushListenerService.ACTION_SNS_NOTIFICATION);
                messageIntent.putExtra(PushListenerService.INTENT_SNS_NOTIFICATION_DATA, extras.getBundle(PushListenerService.INTENT_SNS_NOTIFICATION_DATA));
                // The receiver was registered just above, so this broadcast reaches
                // notificationReceiver and is shown like a live notification.
                LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
                // Consume the message after it's processed as to not display the dialog.
                getIntent().removeExtra(PushListenerService.INTENT_SNS_NOTIFICATION_DATA);
            }

            // Hides any spinner left showing when the activity returns to the foreground.
            spinner.dismiss();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (toolbar != null) {
            // Saved so setupToolbar can restore the title after recreation.
            outState.putCharSequence(BUNDLE_KEY_TOOLBAR_TITLE, toolbar.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        // TODO: Refactor
        if (v == signOutButton) {         
            // Disable push for this device, then sign out of Cognito.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AWSMobileClient.defaultMobileClient()
                        .getPushManager().setPushEnabled(false);
                    identityManager.signOut();
                    return null;
                }
            }.execute();

            // The sign-in screen starts and this activity finishes at once, without waiting for
            // the background task.
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
    }

    /**
     * Called from the notification receiver's parse callback. Every message is logged and shown in
     * a dialog. A non-null realFbId marks a match: the message is added to MainFragment's static
     * queue, and a MainFragment found by its tag is asked to refresh its friend list.
     */
    public void displayMatchDialog(PushMessage object) {
        // First, log event using facebook
        fbLogger.logEvent("Received Notification");

        if (object.realFbId != null) {
            // We got a match!!
            fbLogger.logEvent("Got match");
            MainFragment.unprocessedMessages.add(object);
            // The tag is the simple class name, the same tag onBackPressed uses when it adds
            // MainFragment.
            // When it isn't shown, the message stays queued until MainFragment next fetches friends.
            MainFragment mf = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
            if(mf != null) {
                mf.updateFriendList();
            }
            // TODO: Dismiss our progressdiaglog
        }

        MatchDialog.showDialog(this, object);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AWSMobileClient.defaultMobileClient().handleOnPause();

        // Unregister notification listeners
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Checks run in order: an open drawer closes first, then a missing MainFragment is
        // installed, and only otherwise does default back handling run.
        if (navigationDrawer.isDrawerOpen()) {
            // Close the drawer.
            navigationDrawer.closeDrawer();
        } else if (fm.getBackStackEntryCount() == 0 && fm.findFragmentByTag(MainFragment.class.getSimpleName()) == null) {
            // If the MainFragment isn't set, then set it.
            Class<MainFragment> fragmentClass = MainFragment.class;
            Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
            // The tag is the simple class name, the same one displayMatchDialog looks up.
            fm.beginTransaction().replace(R.id.main_fragment_container,
                fragment, fragmentClass.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(getString(R.string.app_name));
            }
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Pass a null listener or view to stop the callbacks, since dispatchTouchEvent requires both
     * to be non-null.
     */
    public void setOnTouchOutsideViewListener(View view, OnTouchOutsideViewListener onTouchOutsideViewListener) {
        mTouchOutsideView = view;
        mOnTouchOutsideViewListener = onTouchOutsideViewListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched normally first; the outside-touch callback is extra and never
        // changes the returned value.
        boolean ret = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnTouchOutsideViewListener != null && mTouchOutsideView != null
                                        && mTouchOutsideView.getVisibility() == View.VISIBLE) {
                Rect outRect = new Rect();
                // The global rect is in screen coordinates, matching getRawX and getRawY. Example:
                // a view spanning y 100 to 400 and a press at raw y 500 triggers onTouchOutside.
                mTouchOutsideView.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    mOnTouchOutsideViewListener.onTouchOutside(mTouchOutsideView, ev);
                }
            }
        }
        return ret;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rechecks the permission on return, so the settings screen opens again if the user came
        // back without granting it.
        if(requestCode == PERM_REQUEST_CODE_DRAW_OVERLAYS) {
            permissionToDrawOverlays();
        } else if (mLocationservice != null) {
            mLocationservice.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the location permission code is handled; grantResults are not read before location
        // updates start.
        switch (requestCode) {
            case GeoLocation.PERMISSION_REQUEST_CODE:
                if (mLocationservice != null) {
                    mLocationservice.startLocationUpdates();
                }
                break;
        }
    }

    /**
     * Implemented by callers of setOnTouchOutsideViewListener; it receives the registered view and
     * the ACTION_DOWN event.
     */
    public interface OnTouchOutsideViewListener {
        public void onTouchOutside(View view, MotionEvent event);
    }
    
    
    /**
    * Permission check for drawing a view on top of other apps - TYPE_PHONE - which is mandatory for Android 6 a.k.a. Android M a.k.a. API 23 
    */
    @TargetApi(Build.VERSION_CODES.M)
    private void permissionToDrawOverlays() {
        // Settings.canDrawOverlays exists only from API 23, so older versions return before
        // reaching it.
        if (Build.VERSION.SDK_INT < 23)
            return;
        if (Settings.canDrawOverlays(this)) {
            return;
        } else { //If the draw over permission is not available open the settings screen to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
            // The result returns through onActivityResult with this request code.
            startActivityForResult(intent, PERM_REQUEST_CODE_DRAW_OVERLAYS);
        }
    }



}
