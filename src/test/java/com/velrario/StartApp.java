package com.velrario;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velrario.API.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: runs it in Robolectric, its host, from the launcher through sign-in, and
 * prints what the main screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        AppDriver.start("100", "200", "Alice", "300", "Bob", "400", "Carol");
        AppDriver.report("200", Activities.EAT, 2);
        AppDriver.report("300", Activities.WALK, 5);
        MainActivity main = AppDriver.signIn();
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        System.out.println("Activity: " + ((Button) main.findViewById(R.id.activity_button)).getText()
                + "   Time: " + ((Button) main.findViewById(R.id.time_from)).getText());
        ListView list = AppDriver.friendList(main);
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            android.view.View row = AppDriver.row(main, i);
            StringBuilder line = new StringBuilder();
            for (int id : new int[]{R.id.list_item_title, R.id.list_item_from, R.id.list_item_activity,
                    R.id.list_item_distance, R.id.list_item_status}) {
                line.append(((TextView) row.findViewById(id)).getText()).append(" | ");
            }
            System.out.println(line);
        }
    }
}
