package com.velrario.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.velrario.API.Activities;
import com.velrario.PushListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void dataStoreForgetsAChoiceOlderThanFiveHoursButNotTheCustomText() {
        Context context = RuntimeEnvironment.getApplication();
        DataStore store = new DataStore(context);
        store.setSelectedActivity(Activities.EAT);
        store.setCustomText("Climbing");
        assertEquals(Activities.EAT, new DataStore(context).getSelectedActivity());

        SharedPreferences sp = context.getSharedPreferences("DataStore", 0);
        sp.edit().putLong("SelectedTime", System.currentTimeMillis() - 5 * 60 * 60 * 1000 - 1000).commit();
        DataStore later = new DataStore(context);
        assertEquals(Activities.ANY, later.getSelectedActivity());
        assertEquals("Climbing", later.getCustomText());
    }

    @Test
    public void introDialogShowsUntilAcceptedThenCallsAtOnce() {
        Context context = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class)
                .setup().get();
        final int[] calls = new int[1];
        CallbackInterface<Void> callback = new CallbackInterface<Void>() {
            @Override
            public void onCallback(Void data) {
                calls[0]++;
            }
        };
        IntroDialog.REQUEST.showDialog(context, null, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, calls[0]);

        IntroDialog.REQUEST.showDialog(context, null, callback);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        IntroDialog.REQUEST.showDialog(context, null, callback);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(2, calls[0]);
    }

    @Test
    public void pushTextIsTakenFromDefaultThenMessage() {
        Bundle data = new Bundle();
        assertEquals("", PushListenerService.getMessage(data));
        data.putString("message", "from message");
        assertEquals("from message", PushListenerService.getMessage(data));
        data.putString("default", "from default");
        assertEquals("from default", PushListenerService.getMessage(data));
    }
}
