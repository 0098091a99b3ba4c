/*
 * Hosts the app's screens in one container. showFragment swaps the current fragment for a new one,
 * and onCreate puts a Dashboard there on first start. The options menu maps each item to a new
 * instance of its screen. The notification item is the exception: it starts the Notification
 * activity on top instead of replacing the fragment.
 */
package com.taltator.vts24.vts.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.taltator.vts24.vts.Fragment.AlertReport;
import com.taltator.vts24.vts.Fragment.Dashboard;
import com.taltator.vts24.vts.Fragment.LiveTracking;
import com.taltator.vts24.vts.Fragment.StopReport;
import com.taltator.vts24.vts.Fragment.SystemLogReport;
import com.taltator.vts24.vts.Fragment.TravelReport;
import com.taltator.vts24.vts.R;

/**
 * Home screen: holds the screens in frame_container, starting with the Dashboard, and reaches the
 * others from its options menu.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped on recreation, because the fragment manager restores the previous fragment from
        // saved state and adding a Dashboard would replace it.
        if (savedInstanceState == null) {
            showFragment(new Dashboard());
        }
    }

    private void showFragment(Fragment fragment) {
        // No back-stack entry is added, so Back leaves the activity rather than returning to the
        // previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_dashboard:
                showFragment(new Dashboard());
                return true;
            case R.id.action_livetracking:
                showFragment(new LiveTracking());
                return true;
            case R.id.action_travel:
                showFragment(new TravelReport());
                return true;
            case R.id.action_stoppage:
                showFragment(new StopReport());
                return true;
            case R.id.action_alertreport:
                showFragment(new AlertReport());
                return true;
            case R.id.action_systemlog:
                showFragment(new SystemLogReport());
                return true;
            case R.id.action_notification:
                startActivity(new Intent(this, Notification.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
