/*
 * Wraps Graph API requests and share dialogs from the Facebook SDK. getUser and getFriendsList
 * send asynchronous Graph requests with the current access token, parse each JSON reply into
 * Friend objects and pass them to a CallbackInterface when the request completes. A failed
 * friend-list parse is retried after a delay through retryHandler, so the caller's callback may
 * arrive much later than the first attempt. openChat, inviteFriends, hasMessengerInstalled and
 * myShareFunction act on an Activity passed in by the caller. The only instance state is the retry
 * Handler; everything else is constant strings.
 */
package com.velrario.API;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.velrario.helpers.CallbackInterface;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAPI {

    /**
     * Handler() binds to the Looper of the thread that constructs this object, so construction
     * must happen on a thread with a Looper, such as the main thread, and retries run on that
     * thread.
     */
    private Handler retryHandler = new Handler();

    private static final int PROTOCOL_VERSION = 20150314;
    private static final int SHARE_TO_MESSENGER_REQUEST_CODE = 1;
    private static final String YOUR_APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
    private static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
    private static final String PACKAGE_NAME = "com.facebook.orca";
    private static final String appLinkUrl = "http://link.example/invite";
    private static final String iconImageUrl = "http://images.example/icon.png";
    private static final String previewImageUrl = "http://images.example/preview.png";

    public void getUser(String id, final CallbackInterface<Friend> callback) {
        Bundle params = new Bundle();
        // Asks for a 100x100 picture, which the response nests as picture.data.url; the parser
        // below reads exactly that path.
        params.putString("fields", "id,url,name,picture.width(100).height(100)");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id,
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // Any exception here, such as a missing id, name or picture field, is only
                        // logged, and the callback is not called at all for that request.
                        try {
                            JSONObject friendJson = response.getJSONObject();
                            Friend friend = new Friend(
                                    friendJson.getString("id"),
                                    friendJson.getString("name"),
                                    friendJson.getJSONObject("picture").getJSONObject("data").getString("url"));
                            callback.onCallback(friend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }

    public void getFriendsList(final CallbackInterface<List<Friend>> callback) {
        Bundle params = new Bundle();
        params.putString("fields", "id,url,name,picture.width(120).height(120)");
        // Requests up to 500 friends in one call; only the data array of this single response is
        // read.
        params.putString("limit", "500");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            List<Friend> friendList = new ArrayList<Friend>();
                            // Each element of data becomes one Friend, kept in response order; one
                            // malformed entry throws and discards the whole list.
                            JSONArray friendArray = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < friendArray.length(); i++) {
                                JSONObject friendJson = friendArray.getJSONObject(i);
                                Friend friend = new Friend(
                                        friendJson.getString("id"),
                                        friendJson.getString("name"),
                                        friendJson.getJSONObject("picture").getJSONObject("data").getString("url"));
                                friendList.add(friend);
                            }
                            callback.onCallback(friendList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure schedules the full request again, so while the reply
                            // keeps failing it is retried every 15 seconds with the same callback.
                            retryFetchFriends(callback);
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Posts a fresh getFriendsList call 15000 ms later on retryHandler's thread.
     */
    private void retryFetchFriends(final CallbackInterface<List<Friend>> callback) {
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFriendsList(callback);
            }
        }, 15000);
    }

    public void inviteFriends(final Activity context) {
        // When the invite dialog cannot be shown on this device the method returns without doing
        // anything.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(context, content);
        }
    }

    public void openChat(final String id, final Activity activity) {
        // The network call below must run off the main thread, so the whole sequence is done in
        // doInBackground.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Opens a connection to the app-scoped user address for this id; any failure
                    // is only logged, so the intent below is launched either way.
                    URL url = new URL("http://www.facebook.com/app_scoped_user_id/"+id);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    try {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        urlConnection.disconnect();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Builds the fb-messenger user URI from the same id and opens it with ACTION_VIEW.
                Uri uri = Uri.parse("fb-messenger://user/"+id);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                return null;
            }
        }.execute();
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package named by PACKAGE_NAME is
     * absent, which maps to false.
     */
    public boolean hasMessengerInstalled(Activity context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares appLinkUrl through the message dialog by delegating to sendDialog.
     */
    public void myShareFunction(Activity context, String text) {
        sendDialog(context, text);
    }

    private void sendDialog(Activity context, String text)
    {
        // The shared content consists only of the app link URL.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(appLinkUrl))
                .build();
        MessageDialog.show(context, content);
    }

    private void sendDialogExternal(Activity context, String text)
    {
        // Targets the PACKAGE_NAME app directly with a plain-text ACTION_SEND carrying the link,
        // the app id and the text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, appLinkUrl);
        intent.putExtra(EXTRA_APP_ID, YOUR_APP_ID);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The result is delivered to the Activity's onActivityResult under
        // SHARE_TO_MESSENGER_REQUEST_CODE.
        context.startActivityForResult(intent, SHARE_TO_MESSENGER_REQUEST_CODE);
    }
}
