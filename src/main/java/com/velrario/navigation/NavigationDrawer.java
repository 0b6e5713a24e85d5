/*
 * Connects a DrawerLayout to the toolbar through an ActionBarDrawerToggle. It fills the drawer
 * list with a single entry; tapping that entry shows a fresh MainFragment in the given container
 * and closes the drawer. The owning activity uses showHome, isDrawerOpen and closeDrawer, all of
 * which act on the start-side drawer.
 */
package com.velrario.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrario.MainFragment;
import com.velrario.R;

/**
 * The drawer beside the main screen: its toolbar toggle and its one "Home" item.
 */
public class NavigationDrawer {
    private final AppCompatActivity activity;
    private final DrawerLayout drawerLayout;
    private final int fragmentContainerId;

    public NavigationDrawer(AppCompatActivity activity, Toolbar toolbar, DrawerLayout drawerLayout,
                            ListView drawerItems, int fragmentContainerId) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.fragmentContainerId = fragmentContainerId;

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // The toggle has to receive drawer events to animate its icon, and syncState sets the icon
        // to match the drawer's current open or closed state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        drawerItems.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"Home"}));
        drawerItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is not checked because the list has only one entry.
                showHome();
                closeDrawer();
            }
        });
    }

    public void showHome() {
        // A new instance is made on each call. The replace discards whatever fragment the
        // container held, and the tag is the simple class name, which JobsTest looks up with
        // findFragmentByTag.
        Fragment fragment = Fragment.instantiate(activity, MainFragment.class.getName());
        activity.getSupportFragmentManager().beginTransaction()
                .replace(fragmentContainerId, fragment, MainFragment.class.getSimpleName())
                .commit();
        ActionBar actionBar = activity.getSupportActionBar();
        // The support action bar is null when the activity has not set one, so the title is only
        // set when it exists.
        if (actionBar != null) {
            actionBar.setTitle(activity.getString(R.string.app_name));
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
