/*
 * Shows the user's friends ranked against the user's own chosen activity, start time and location,
 * and lets the user change those choices or send a friend a request. onViewCreated builds the
 * activity buttons, the time picker and the list, then calls updateFriendList. Its callback merges
 * Facebook friends into the static friendList and calls getFriendsActivities, which fetches their
 * activities from a Lambda function in the background and ends in filterFriendList filling the
 * adapter. Each change to the user's own choices goes through reportMyActivities, which batches
 * calls with callCount and activityDelayer before uploading. friendList and unprocessedMessages
 * are static, so every instance of the fragment shares them.
 */
package com.velrario;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.facebook.appevents.AppEventsLogger;
import com.velrario.API.Activities;
import com.velrario.API.FacebookAPI;
import com.velrario.API.Friend;
import com.velrario.API.FriendListRequest;
import com.velrario.API.LambdaFunctions;
import com.velrario.API.Match;
import com.velrario.API.PushMessage;
import com.velrario.API.SuggestedActivity;
import com.velrario.API.UserActivities;
import com.velrario.helpers.CallbackInterface;
import com.velrario.helpers.DataStore;
import com.velrario.helpers.IconColorizer;
import com.velrario.helpers.ImageDownloader;
import com.velrario.helpers.IntroDialog;
import com.velrario.helpers.MatchDialog;
import com.velrario.helpers.StringUtils;
import com.velrario.helpers.TextDialog;
import com.velrario.helpers.WrappedAWSParameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Main fragment which displays the list of friends
 */
public class MainFragment extends Fragment {
    /**
     * Log tag used by every Log.e call in the background tasks.
     */
    private static final String TAG = MainFragment.class.getName();

    /**
     * Sent unchanged as the distance argument of every UserActivities built by
     * getMyUserActivities.
     */
    private static final int MAX_DISTANCE = 20;

    private LambdaFunctions lambdaFunctions;
    private ListView listView;
    private FriendListAdapter adapter;
    /**
     * Stays null until the first non-empty Facebook fetch; later fetches are merged into it rather
     * than replacing it.
     */
    public static List<Friend> friendList;
    /**
     * Push messages that wait until friends' activities arrive; getFriendsActivities empties this
     * set after a successful load.
     */
    public static Set<PushMessage> unprocessedMessages = new HashSet<>();
    private final FacebookAPI facebookAPI = new FacebookAPI();
    private Button activityButton;
    private LinearLayout activityList;
    private DataStore dataStore;
    private AppEventsLogger fbLogger;

    /**
     * Runs the delayed activity uploads and the friend-list retries; onDestroyView clears
     * everything posted to it.
     */
    private Handler activityDelayer = new Handler();
    /**
     * 24-hour format that getTimeToShow uses for times more than half an hour from now.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private TimePickerDialog mTimePicker;
    private long lastUpdateTime = 0;
    /**
     * One cell-coloured icon per Activities value, filled in onViewCreated and read by the adapter
     * when binding rows.
     */
    private HashMap<Activities, Drawable> activityIcons = new HashMap<>();
    /**
     * reportMyActivities adds five seconds to this, so an upload is scheduled 15 seconds after the
     * last call.
     */
    private static final int updateDelay = 10 * 1000;

    /*
     * Inflates the fragment's view.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // These are created here, before onViewCreated, because the listeners set up there read
        // the store and the logger.
        dataStore = new DataStore(getContext());
        fbLogger = AppEventsLogger.newLogger(getContext());
        return inflater.inflate(R.layout.fragment_demo_home, container, false);
    }

    /*
     * Initializes the fragment's view.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before any of the AsyncTasks below run, since each one calls it from a
        // background thread.
        lambdaFunctions = WrappedAWSParameters.getLambdaFunctionInstance();

        listView = (ListView) view.findViewById(android.R.id.list);
        // The list stays hidden until reportMyActivities runs while the selected activity is not
        // BUSY.
        listView.setVisibility(View.INVISIBLE);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only reloads friends' activities, not the Facebook friends; the spinner
                // is stopped in filterFriendList, which is reached only when the load succeeds.
                getFriendsActivities();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The checkbox is looked up in the activity's layout, not in this fragment's view;
        // toggling it ranks and filters the list again.
        CheckBox cb = (CheckBox) getActivity().findViewById(R.id.checkbox_showall);
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterFriendList();
            }
        });

        activityButton = (Button) view.findViewById(R.id.activity_button);
        activityList = (LinearLayout) view.findViewById(R.id.activity_buttons);
        view.findViewById(R.id.activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity button only opens or closes the row of choices.
                if(activityList.getVisibility() != View.VISIBLE) {
                    activityList.setVisibility(View.VISIBLE);
                } else {
                    activityList.setVisibility(View.GONE);
                }
            }
        });
        // One button per Activities value; each is tagged with its enum value, which the click
        // handler and setSelectedInterest read back.
        for(Activities a : Activities.values()) {
            Button button = (Button)getLayoutInflater(savedInstanceState).inflate(R.layout.activity_button, null);
            button.setTag(a);
            final int color = ContextCompat.getColor(getContext(), R.color.top_bar_background);
            button.setText(StringUtils.capitalize(a.toString()));
            button.setTextColor(color);
            // Two versions of each icon are made: one in the top-bar colour for the button and one
            // in the cell text colour, cached for list rows.
            Drawable buttonIcon = IconColorizer.getColorizedIcon(getContext(), a.toString().toLowerCase(), R.color.top_bar_background);
            button.setCompoundDrawablesWithIntrinsicBounds(null, buttonIcon, null, null);
            Drawable cellIcon = IconColorizer.getColorizedIcon(getContext(), a.toString().toLowerCase(), R.color.cell_text);
            activityIcons.put(a,cellIcon);
            button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fbLogger.logEvent("Selected activity");
                    // For CUSTOM the text is asked for first; the new text is stored before the
                    // selection is applied, so the label shows it.
                    if(v.getTag() == Activities.CUSTOM) {
                        TextDialog.showDialog(getContext(), dataStore.getCustomText(), new CallbackInterface<String>() {
                            @Override
                            public void onCallback(String object) {
                                dataStore.setCustomText(object);
                                setSelectedInterest((Button)v);
                            }
                        });
                    } else {
                        setSelectedInterest((Button)v);
                    }
                }
            });
            // Restores the saved selection. The adapter is not created yet at this point, so the
            // filterFriendList call inside does nothing, but an upload is still scheduled.
            if(dataStore.getSelectedActivity() == button.getTag()){
                setSelectedInterest(button);
            }
            activityList.addView(button);
        }

        final Button timeText = (Button) view.findViewById(R.id.time_from);
        Drawable clockIcon = IconColorizer.getColorizedIcon(getContext(), "clock", R.color.top_bar_background);
        timeText.setCompoundDrawablesWithIntrinsicBounds(null, clockIcon, null, null);
        // Shows "Now" or HH:mm for the stored time.
        timeText.setText(getTimeToShow(dataStore.getSelectedTime().getTimeInMillis()));
        TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    fbLogger.logEvent("Set time");
                    // A chosen hour earlier than the current hour means tomorrow. At 22:10,
                    // picking 08:30 gives 08:30 the next day, while picking 23:00 or 22:05 stays
                    // today, since only hours are compared.
                    Calendar newTime = Calendar.getInstance();
                    int currentHour = newTime.get(Calendar.HOUR_OF_DAY);
                    if(currentHour > hourOfDay) {
                        newTime.add(Calendar.DATE, 1);
                    }
                    newTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newTime.set(Calendar.MINUTE, minute);
                    dataStore.setSelectedTime(newTime);
                    timeText.setText(getTimeToShow(dataStore.getSelectedTime().getTimeInMillis()));
                    // A new time is uploaded through the same batched path as a new activity.
                    reportMyActivities();
                }
            };
        mTimePicker = new TimePickerDialog(getContext(), timeSetListener, 0, 0, true);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh 24-hour dialog is built on each click and preset to the stored hour and
                // minute.
                mTimePicker = new TimePickerDialog(getContext(), timeSetListener, 0, 0, true);
                mTimePicker.updateTime(dataStore.getSelectedTime().get(Calendar.HOUR_OF_DAY), dataStore.getSelectedTime().get(Calendar.MINUTE));
                mTimePicker.setTitle("Select start time");
                mTimePicker.show();
            }
        });

        // create an adapter and pass the required context
        adapter = new FriendListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fbLogger.logEvent("Selected friend");
                // The parent's adapter is used because adding a footer makes the ListView wrap the
                // adapter, and positions are resolved through that wrapper.
                final Friend friend = (Friend) parent.getAdapter().getItem(position);
                // MATCH opens a chat, REQUEST_SENT only informs the user, and any other state
                // shows the intro dialog before sending a request.
                if(friend.getState() == Friend.STATES.MATCH) {
                    // notify to chat action
                    MatchDialog.openChat(getContext(), friend.getRealFbId());
                } else if (friend.getState() == Friend.STATES.REQUEST_SENT){
                    // notify already request sent
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                            .setMessage("Notification already sent")
                            .setIcon(R.mipmap.ic_launcher)
                            .setPositiveButton(android.R.string.ok, null);
                    dialog.show();
                } else {
                    // show pre send dialog
                    IntroDialog.REQUEST.showDialog(getContext(), friend.name, new CallbackInterface<Void>() {
                        @Override
                        public void onCallback(Void object) {
                            // The row is marked and repainted right away, before the server
                            // answers.
                            friend.requestSent();
                            setCellBackgroundColor(friend, view);
                            SuggestedActivity suggestedActivity = new SuggestedActivity(friend.id);
                            new AsyncTask<SuggestedActivity, Void, Match>() {
                                @Override
                                protected Match doInBackground(SuggestedActivity... params) {
                                    try {
                                        // Any exception is logged and null returned, which
                                        // onPostExecute treats as a failed request.
                                        return lambdaFunctions.suggestActivity(params[0]);
                                    } catch (LambdaFunctionException lfe) {
                                        Log.e(TAG, "Failed to invoke" + lfe.getDetails(), lfe);
                                    } catch (AmazonClientException lfe) {
                                        Log.e(TAG, "Failed to invoke2" + Log.getStackTraceString(lfe), lfe);
                                        lfe.printStackTrace();
                                    } catch (Exception e) {
                                        Log.e(TAG, "Failed to in.. " + Log.getStackTraceString(e), e);
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Match result) {
                                    if (result == null) {
                                        friend.setStateFail();
                                        // The rows are bound again, since the row view captured
                                        // when the item was clicked may belong to another friend
                                        // after scrolling.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // A non-null Match means the request went through.
                                        toastMessage("Friend notified");
                                        // if immediate response,
                                        if(result.friendRealFbId != null) {
                                            // Without loaded activities there is no userId to
                                            // build the message from, so the whole friend list is
                                            // reloaded instead.
                                            if(friend.getUserActivities() == null) {
                                                updateFriendList();
                                            } else {
                                                String userId = friend.getUserActivities().userId;
                                                PushMessage msg = new PushMessage();
                                                msg.userId = userId;
                                                msg.realFbId = result.friendRealFbId;
                                                // populate fills in the message, and its callback
                                                // hands the result to MainActivity to show the match
                                                // dialog.
                                                msg.populate(new CallbackInterface<PushMessage>() {
                                                    @Override
                                                    public void onCallback(PushMessage object) {
                                                        ((MainActivity)getActivity()).displayMatchDialog(object);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }.execute(suggestedActivity);
                        }
                    });
                };
            }
        });
        // Captured once so the footer's click handler can use the activity's spinner and pass it
        // to the share call.
        final MainActivity ma = (MainActivity)getActivity();
        View footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_view_footer, null);
        Button invite = (Button) footerView.findViewById(R.id.inviteButton);
        invite.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite text carries the selected start time, shown as "Now" when it is
                // within half an hour.
                String meeting = "Up for something "+getTimeToShow(dataStore.getSelectedTime().getTimeInMillis())+" today? ";
                ma.spinner.show();
                facebookAPI.myShareFunction(ma, meeting);
                fbLogger.logEvent("Invite Friends clicked");
            }
        });
        listView.addFooterView(footerView);

        // The intro dialog is shown with no text and no callback.
        IntroDialog.INTRO.showDialog(getContext(), null, null);

        // Starts the chain: Facebook friends, then their activities, then the ranked list.
        updateFriendList();
        ((MainActivity) getActivity()).mLocationservice.setCallbackInterface(new CallbackInterface<Void>() {
            @Override
            public void onCallback(Void object) {
                reportMyActivities();
            }
        });
    }

    /**
     * Label for the activity button: the capitalised enum name, or the stored custom text when
     * CUSTOM is selected.
     */
    private String getTextToShow() {
        String toShow = StringUtils.capitalize(dataStore.getSelectedActivity().toString());
        if(dataStore.getSelectedActivity() == Activities.CUSTOM) {
            toShow = dataStore.getCustomText();
        }
        return toShow;
    }

    /**
     * Times within half an hour either way (1000*60*60/2 = 1,800,000 ms) show as "Now". At 14:20,
     * a time of 14:45 gives "Now" and 15:00 gives "15:00".
     */
    private String getTimeToShow(long dateTime) {
        String timeStr;
        long delta = System.currentTimeMillis()-dateTime;
        if (Math.abs(delta) < 1000*60*60/2) timeStr = "Now";
        else timeStr = dateFormat.format(dateTime);
        return timeStr;
    }

    /**
     * Saves the choice, makes every button visible and then hides the chosen one, so the row
     * offers only the other choices.
     */
    private void setSelectedInterest(Button button) {
        dataStore.setSelectedActivity((Activities)button.getTag());
        for(int i = 0 ;i<activityList.getChildCount(); i++) {
            activityList.getChildAt(i).setVisibility(View.VISIBLE);
        }
        button.setVisibility(View.GONE);
        activityButton.setText(getTextToShow());
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon set
        // when the button was built.
        activityButton.setCompoundDrawablesWithIntrinsicBounds(null, button.getCompoundDrawables()[1], null, null);
        activityList.setVisibility(View.GONE);
        // The new choice is uploaded, and the list is ranked again against it.
        reportMyActivities();
        filterFriendList();
    }

    /**
     * Number of updater runs still queued. Each reportMyActivities adds one and each run subtracts
     * one, and only the run that reaches zero uploads. Calls at 0 s and 5 s give runs at 15 s
     * (count 1, nothing happens) and 20 s (count 0, upload).
     */
    private int callCount = 0;
    private Runnable activityUpdater = new Runnable() {
        @Override
        public void run() {
            callCount--;
            if(callCount == 0) {
                // When not signed in, nothing is sent and the check is scheduled again after
                // another 15 seconds.
                if (!AWSMobileClient.defaultMobileClient().getIdentityManager().isUserSignedIn()) {
                    reportMyActivities();
                } else {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // getMyUserActivities runs here on the background thread, so
                                // errors from building the report are caught by the last handler.
                                return lambdaFunctions.updateMyActivities(getMyUserActivities());
                            } catch (LambdaFunctionException lfe) {
                                Log.e(TAG, "report Failed to invoke" + lfe.getDetails(), lfe);
                            } catch (AmazonClientException lfe) {
                                Log.e(TAG, "report Failed to invoke2" + Log.getStackTraceString(lfe), lfe);
                                lfe.printStackTrace();
                            } catch (Exception e) {
                                Log.e(TAG, "report Failed to.. " + Log.getStackTraceString(e), e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // This runs after both success and failure, on the main thread like
                            // the updater, so the upload repeats every fifteen seconds for as long
                            // as the fragment's view lives, not only after a change.
                            reportMyActivities();
                            if (result != null) {
                                toastMessage("Updated my activities");
                                fbLogger.logEvent("Updated my activities");
                            }
                        }
                    }.execute();
                }
            }
        }
    };

    /**
     * Called by the location callback, by choice changes, and by the updater itself after each
     * upload.
     */
    public void reportMyActivities() {
        // Once the view is destroyed nothing is scheduled again.
        if (getView() == null) return;
        // For BUSY the list's visibility is left as it was.
        if(dataStore.getSelectedActivity() != Activities.BUSY) {
            listView.setVisibility(View.VISIBLE);
        }
        callCount++;
        // The same Runnable is posted again each time; every post is a separate queued message,
        // which callCount counts.
        activityDelayer.postDelayed(activityUpdater, updateDelay+5*1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-reposting updater and any friend-list retry along with the view.
        activityDelayer.removeCallbacksAndMessages(null);
    }

    private void toastMessage(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the user's report: a list with only the selected activity, the location from
     * MainActivity's location service, the selected start time, and the custom text, which is sent
     * even when the activity is not CUSTOM.
     */
    private UserActivities getMyUserActivities() {
        List<Activities> activities = new ArrayList<>();
        Activities a = dataStore.getSelectedActivity();
        activities.add(a);
        Location l = ((MainActivity)getActivity()).mLocationservice.getLocation();
        return new UserActivities(
                WrappedAWSParameters.getMyFacebookId(),
                dataStore.getSelectedTime().getTimeInMillis(),
                l.getLatitude(),
                l.getLongitude(),
                MAX_DISTANCE,
                activities,
                dataStore.getCustomText()
                );
    }

    /**
     * The result arrives in friendListCallback.
     */
    public void updateFriendList() {
        facebookAPI.getFriendsList(friendListCallback);
    }

    private CallbackInterface<List<Friend>> friendListCallback = new CallbackInterface<List<Friend>>() {
        @Override
        public void onCallback(List<Friend> object) {
            fbLogger.logEvent("Fetched facebook friends");
            // An empty result is ignored: nothing is merged and no activities are fetched.
            if(object.size() != 0) {
                if (friendList == null)
                    friendList = object;
                else
                    Friend.addNewFriends(friendList, object);
                // Friends' activities are fetched after every non-empty result, so newly added
                // friends get their data.
                getFriendsActivities();
            }
        }
    };

    /**
     * Sends the whole current friendList to the Lambda function and keeps only the friends field
     * of the reply.
     */
    private void getFriendsActivities() {
        new AsyncTask<Void, Void, List<UserActivities>>() {
            @Override
            protected List<UserActivities> doInBackground(Void... params) {
                try {
                    return lambdaFunctions
                            .getFriendsActivities(new FriendListRequest(friendList)).friends;
                } catch (LambdaFunctionException lfe) {
                    Log.e(TAG, "friends Failed to invoke" + lfe.getDetails(), lfe);
                } catch (AmazonClientException lfe) {
                    Log.e(TAG, "friends Failed to invoke2" + Log.getStackTraceString(lfe), lfe);
                    lfe.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, "friends Failed to.. " +  Log.getStackTraceString(e), e);
                }
                // retry
                activityDelayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFriendsActivities();
                    }
                }, 30*1000);
               return null;
            }

            @Override
            protected void onPostExecute(List<UserActivities> result) {
                if (result != null) {
                    // Attaches the fetched activities to the matching friends in the shared list.
                    Friend.mergeLists(friendList, result);
                    // process unprocessed messages if any
                    if(!unprocessedMessages.isEmpty()) {
                        // Each pending message sets the real Facebook id on the first friend whose
                        // userId matches. It is removed even when no friend matches, so it is not
                        // tried again on a later load.
                        Iterator<PushMessage> i = unprocessedMessages.iterator();
                        while (i.hasNext()) {
                            PushMessage msg = i.next();
                            for(Friend friend : friendList) {
                                UserActivities ua = friend.getUserActivities();
                                if(ua != null && ua.userId.equals(msg.userId)) {
                                    friend.setRealFbId(msg.realFbId);
                                    break;
                                }
                            }
                            i.remove();
                        }
                    }
                    // Fills the adapter and ends the pull-to-refresh spinner.
                    filterFriendList();
                    toastMessage("Updated user list");
                    fbLogger.logEvent("Updated friend list");
                }
            }
        }.execute();
    }
    /**
     * Maps a friend's state to a row colour and label: the default is cell_background with "Ping",
     * REQUEST_SENT is cell_pinged with "Pinged", and MATCH is a fixed light cyan with "Chat".
     */
    private void setCellBackgroundColor(Friend friend, View view) {
        int color = ContextCompat.getColor(getContext(), R.color.cell_background);
        String stateName = "Ping";
        if(friend.getState() == Friend.STATES.REQUEST_SENT) {
            color = ContextCompat.getColor(getContext(), R.color.cell_pinged);
            stateName = "Pinged";
        }
        else if(friend.getState() == Friend.STATES.MATCH) {
            color = Color.rgb(190,240,240);
            stateName = "Chat";
        }
        view.setBackgroundColor(color);
        ((TextView)view.findViewById(R.id.list_item_status)).setText(stateName);
        ImageView imageview=(ImageView)view.findViewById(R.id.list_item_icon);
        // The icon's drawable is cast to GradientDrawable and given a 40-pixel stroke in the row
        // colour, so the picture is framed in the state colour.
        Drawable drawable = imageview.getDrawable();
        ((GradientDrawable)drawable).setStroke(40, color);
    }

    /**
     * Caches a row's subviews in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static final class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView timeTextView;
        TextView distanceTextView;
        TextView activityTextView;
    }

    private SwipeRefreshLayout swipeContainer;

    /**
     * Needs both the list and the adapter, so calls made before either exists do nothing.
     */
    private void filterFriendList() {
        if(friendList != null && adapter != null) {
            // rank the friendlist
            List<Friend> rankedFriendList = Friend.rankFriendList(friendList, getMyUserActivities());
            if(!((CheckBox)getActivity().findViewById(R.id.checkbox_showall)).isChecked()) {
                // filter friend list
                rankedFriendList = Friend.filterFriendList(friendList, getMyUserActivities());
            }
            // The adapter's contents are replaced as a whole on every call.
            adapter.clear();
            adapter.addAll(rankedFriendList);
            adapter.notifyDataSetChanged();
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Custom adapter for displaying an array of
     * Friend objects.
     */
    private final class FriendListAdapter extends ArrayAdapter<Friend> {

        private LayoutInflater inflater;

        public FriendListAdapter(final Context context) {
            // The layout id passed to super is not used for binding, because getView inflates rows
            // itself.
            super(context, R.layout.list_item_friend);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {

            // Rows are recycled, so every field is reset below before the new friend's values are
            // written.
            View rowView = convertView;
            ViewHolder viewHolder;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_friend,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconImageView =
                        (ImageView) rowView.findViewById(R.id.list_item_icon);
                viewHolder.titleTextView =
                        (TextView) rowView.findViewById(R.id.list_item_title);
                viewHolder.timeTextView =
                        (TextView) rowView.findViewById(R.id.list_item_from);
                viewHolder.distanceTextView =
                        (TextView) rowView.findViewById(R.id.list_item_distance);
                viewHolder.activityTextView =
                        (TextView) rowView.findViewById(R.id.list_item_activity);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }


            final Friend friend = getItem(position);
            // A new download starts on every bind, targeting the holder's image view.
            ImageDownloader helper = new ImageDownloader(viewHolder.iconImageView);
            helper.execute(friend.imageURL);

            viewHolder.titleTextView.setText(friend.name);
            // Cleared first so a recycled row never keeps the previous friend's time, activity,
            // distance or icon.
            viewHolder.timeTextView.setText("");
            viewHolder.activityTextView.setText("");
            viewHolder.distanceTextView.setText("");
            viewHolder.activityTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            UserActivities ua = friend.getUserActivities();
            if(ua != null) {
                // The location service may return null, which is shown as "-".
                Integer distance = ((MainActivity)getActivity()).mLocationservice.getDistance(
                        ua.latitude, ua.longitude);
                String distanceToShow="-";
                if(distance != null)
                    distanceToShow = distance.toString();
                viewHolder.distanceTextView.setText(distanceToShow+" km away");
                // Time and activity are shown only if the start is less than four hours ago or
                // still ahead. A start 3 hours ago is shown, 5 hours ago is not, and a future
                // start gives a negative difference and is shown.
                if (System.currentTimeMillis()-ua.startTime < 4*60*60*1000) {
                    viewHolder.timeTextView.setText(getTimeToShow(ua.startTime));
                    // Only the first activity is displayed, with its icon from the cache filled in
                    // onViewCreated.
                    Activities a = ua.activities.get(0);
                    if (a == Activities.CUSTOM) {
                        viewHolder.activityTextView.setText(ua.customText);
                    } else viewHolder.activityTextView.setText(a.toString());
                    viewHolder.activityTextView.setCompoundDrawablesWithIntrinsicBounds(null, activityIcons.get(a), null, null);
                }
            }
            // State colours are applied last, on every bind.
            setCellBackgroundColor(friend, rowView);
            return rowView;
        }
    }

}
