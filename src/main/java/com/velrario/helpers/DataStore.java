/*
 * Keeps the user's chosen activity, chosen time and custom text in memory and mirrors each change
 * into the private "DataStore" SharedPreferences file. The constructor restores the activity and
 * time only when the saved time lies less than five hours in the past, so a stale choice falls
 * back to ANY and the current moment. The custom text is always restored. Each setter updates the
 * field first and then writes it with apply(), which saves the value asynchronously.
 */
package com.velrario.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrario.API.Activities;

import java.util.Calendar;

public class DataStore {

    private SharedPreferences sp;
    private Activities selectedActivity = Activities.ANY;
    private Calendar selectedTime = Calendar.getInstance();
    private String customText = "";

    private static final String SELECTED_ACTIVITY = "SelectedActivity";
    private static final String SELECTED_TIME = "SelectedTime";
    private static final String CUSTOM_TEXT = "CustomText";

    public DataStore(Context context) {
        sp = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        // Restore the selection only if it was saved less than five hours ago
        if((System.currentTimeMillis() - sp.getLong(SELECTED_TIME, System.currentTimeMillis())) < 1000*60*60*5) {
            // Activities.valueOf throws IllegalArgumentException if the stored string does not
            // match a constant name.
            selectedActivity = Activities.valueOf(sp.getString(SELECTED_ACTIVITY, selectedActivity.name()));
            selectedTime.setTimeInMillis(sp.getLong(SELECTED_TIME, selectedTime.getTimeInMillis()));
        }
        customText = sp.getString(CUSTOM_TEXT, customText);
    }

    public Activities getSelectedActivity() {
        return selectedActivity;
    }

    public void setSelectedActivity(Activities selectedActivity) {
        this.selectedActivity = selectedActivity;
        sp.edit().putString(SELECTED_ACTIVITY, selectedActivity.name()).apply();

        // Re-saves the current selectedTime so that the stored time is written together with the
        // activity.
        this.setSelectedTime(getSelectedTime());
    }

    public Calendar getSelectedTime() {
        // Returns the live Calendar, so changes made by the caller are saved only once they pass
        // through setSelectedTime.
        return selectedTime;
    }

    public void setSelectedTime(Calendar selectedTime) {
        this.selectedTime = selectedTime;
        sp.edit().putLong(SELECTED_TIME, selectedTime.getTimeInMillis()).apply();
    }

    public String getCustomText() {
        return customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
        sp.edit().putString(CUSTOM_TEXT, customText).apply();
    }
}
