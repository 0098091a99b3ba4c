/*
 * Runs MainActivity as a logged-in user against the local server and checks the menu's navigation,
 * the Dashboard's counts, the DashboardDetail list with its search and row taps, and loading once
 * the device comes back online. Each test stores a login through TestSupport.logIn, builds the
 * activity through a controller kept in a field, and waits on asynchronous loads with
 * TestSupport.waitFor. shown() flushes pending fragment transactions before asking which fragment
 * is in frame_container. tearDown first lets outstanding tasks finish and only then destroys the
 * activity, so no reply reaches a later test.
 */
package com.taltator.vts24.vts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.vts24.vts.Fragment.AlertReport;
import com.taltator.vts24.vts.Fragment.Dashboard;
import com.taltator.vts24.vts.Fragment.DashboardDetail;
import com.taltator.vts24.vts.Fragment.LiveTracking;
import com.taltator.vts24.vts.Fragment.StopReport;
import com.taltator.vts24.vts.Fragment.SystemLogReport;
import com.taltator.vts24.vts.Fragment.TravelReport;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.Notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the dashboard and the dashboard detail, as a logged-in user against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each test assigns this, because tearDown and resume() drive the lifecycle through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The screens' requests end in this test, not in the next one; then the screen is destroyed. */
    @After
    public void tearDown() {
        TestSupport.finishTasks();
        controller.pause().stop().destroy();
    }

    /** The main screen of a logged-in user, once the Dashboard shows the counts. */
    private void openMain(String userId, String userName, String total) {
        // The login is stored before the activity is built, so the Dashboard request is made for
        // this user: user 101 has 6 vehicles, user 102 has 2.
        TestSupport.logIn(userId, userName);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Count texts hold the number, a newline and then the label, for example "6\nTotal".
        TestSupport.waitFor(() -> text(R.id.txtTotal).equals(total + "\nTotal"));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        // Clicks and menu items commit their fragment changes asynchronously. Executing them first
        // makes findFragmentById return the new fragment, not the one it replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private ListView list() {
        // Looked up through the activity on each call, so it finds the list of whichever
        // DashboardDetail is shown now.
        return (ListView) main.findViewById(R.id.lvDashboardDetail);
    }

    /** Taps a count and waits for the detail list to show the given number of rows. */
    private DashboardDetail openDetail(int count, int rows) {
        main.findViewById(count).performClick();
        DashboardDetail detail = (DashboardDetail) shown();
        // The row count is polled because rows arrive from a request made after the fragment
        // appears.
        TestSupport.waitFor(() -> list().getAdapter().getCount() == rows);
        return detail;
    }

    /** The texts of a row as the list draws it. */
    private View row(int position) {
        // Passing null as convertView makes the adapter build a fresh row from the data at that
        // position.
        return list().getAdapter().getView(position, null, list());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The resource of the port icon drawn above a port's label. */
    private static int port(View row, int id) {
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the drawable
        // above the label. The shadow reports the resource it was created from.
        return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Pauses and resumes the screen, as leaving the app and returning does, keeping the views. */
    private void resume() {
        // Only pause and resume are run, without stop, so the views survive while screens that
        // load on resume fetch their data again.
        controller.pause().resume();
    }

    private void tapRow(int position) {
        // The position is passed both as the item's position and as its id.
        list().performItemClick(row(position), position, position);
    }

    /** LiveTracking in frame_container for the vehicle, with VehID stored. */
    private void assertTracking(int vehicleId) {
        Fragment tracking = shown();
        assertEquals(LiveTracking.class, tracking.getClass());
        // The vehicle arrives as the int argument "id", and the same number is stored as a string
        // under "VehID".
        assertEquals(vehicleId, tracking.getArguments().getInt("id"));
        assertEquals(vehicleId + "", RuntimeEnvironment.getApplication()
                .getSharedPreferences("R.strings.storeIdPw", 0).getString("VehID", null));
        // Its tooltip loads before the test ends, so no reply lands in the next test.
        TestSupport.waitFor(() -> text(R.id.tt_v_number).length() > 0);
    }

    @Test
    public void menuReachesEveryScreen() {
        openMain("101", "demo", "6");
        assertEquals(Dashboard.class, shown().getClass());
        // RoboMenu collects the items the activity inflates without needing a real action bar.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // titles and screens are parallel arrays: selecting titles[i] must show screens[i].
        // Dashboard comes last, so the loop ends where it began.
        String[] titles = {"Live Tracking", "Travel Summary", "Stoppage Summary", "Alert Report", "System Log", "Dashboard"};
        Class<?>[] screens = {LiveTracking.class, TravelReport.class, StopReport.class, AlertReport.class,
                SystemLogReport.class, Dashboard.class};
        for (int i = 0; i < titles.length; i++) {
            main.onOptionsItemSelected(item(menu, titles[i]));
            assertEquals(screens[i], shown().getClass());
            // Each screen's progress dialog holds the user there until its load ends.
            TestSupport.finishTasks();
        }
        // Notifications starts an activity instead of replacing the fragment, so the check looks
        // for a started intent.
        main.onOptionsItemSelected(item(menu, "Notifications"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Notification.class.getName(), started.getComponent().getClassName());
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        // Failing with the title names the entry that could not be found.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void dashboardCountsEachStateAndOpensItsList() {
        openMain("101", "demo", "6");
        // User 101's six vehicles split into 2 running and one in each other state: 2+1+1+1+1 = 6.
        assertEquals("2\nRunning", text(R.id.txtRunning));
        assertEquals("1\nIdle", text(R.id.txtIdle));
        assertEquals("1\nStop", text(R.id.txtStop));
        assertEquals("1\nInactive", text(R.id.txtInactive));
        assertEquals("1\nNo Data", text(R.id.txtNodata));
        DashboardDetail detail = openDetail(R.id.txtRunning, 2);
        // The tapped count passes its state in upper case as the "status" argument.
        assertEquals("RUNNING", detail.getArguments().getString("status"));
        assertEquals("MH12AB1234", rowText(row(0), R.id.tv_vehicle));
        assertEquals("MH14CD5678", rowText(row(1), R.id.tv_vehicle));
    }

    @Test
    public void zeroCountsToastAndTotalAlwaysOpens() {
        // User 102's two vehicles include none that are running, idle or inactive, so those three
        // counts are 0.
        openMain("102", "deccan", "2");
        for (int count : new int[]{R.id.txtRunning, R.id.txtIdle, R.id.txtInactive}) {
            // Reset on each pass, so the toast checked comes from this click only.
            ShadowToast.reset();
            main.findViewById(count).performClick();
            assertEquals("NO Data Available", ShadowToast.getTextOfLatestToast());
            // A zero count shows a toast and stays on the Dashboard instead of opening an empty
            // list.
            assertEquals(Dashboard.class, shown().getClass());
        }
        // Total opens its list with status "TOTAL", here with both of the user's vehicles.
        DashboardDetail detail = openDetail(R.id.txtTotal, 2);
        assertEquals("TOTAL", detail.getArguments().getString("status"));
        assertEquals("MH12LM2468", rowText(row(0), R.id.tv_vehicle));
        assertEquals("MH12NP1357", rowText(row(1), R.id.tv_vehicle));
    }

    @Test
    public void offlineScreensLoadWhenResumedOnline() {
        TestSupport.logIn("101", "demo");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built offline, the Dashboard sends no count request, so the counts stay empty.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // No counts yet: a count opens its list, which loads once resumed online.
        main.findViewById(R.id.txtRunning).performClick();
        assertEquals(DashboardDetail.class, shown().getClass());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the resume makes the detail fetch its running vehicles, which are 2 for
        // user 101.
        resume();
        TestSupport.waitFor(() -> list().getAdapter().getCount() == 2);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Going back offline before leaving the detail means the Dashboard's counts also arrive
        // only with the next online resume.
        main.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(cm).setActiveNetworkInfo(online);
        resume();
        TestSupport.waitFor(() -> text(R.id.txtTotal).equals("6\nTotal"));
    }

    @Test
    public void detailListsTheVehiclesAndATapTracksOne() {
        openMain("101", "demo", "6");
        openDetail(R.id.txtTotal, 6);
        // A search, then a resume that lists all again: a tap opens the tapped row's vehicle.
        ((EditText) main.findViewById(R.id.edDD)).setText("cd");
        resume();
        TestSupport.waitFor(() -> list().getAdapter().getCount() == 6);
        View bike = row(3);
        // Row 3 is a stopped bike: the status is STOP, the ignition icon is red, the AC icon gray,
        // the power icon green, and the vehicle image is bike_stop.
        assertEquals("MH12GH3456", rowText(bike, R.id.tv_vehicle));
        assertEquals("STOP", rowText(bike, R.id.tv_status));
        assertEquals("Hadapsar", rowText(bike, R.id.tv_location));
        assertEquals("NONUMBER", rowText(bike, R.id.tv_driver));
        assertEquals(R.mipmap.ing_red, port(bike, R.id.tv_ign));
        assertEquals(R.mipmap.ac_gray, port(bike, R.id.tv_ac));
        assertEquals(R.mipmap.pwr_green, port(bike, R.id.tv_pwr));
        assertEquals(R.drawable.bike_stop, shadowOf(((ImageView) bike.findViewById(R.id.imgVehicle)).getDrawable()).getCreatedFromResId());
        // The tap reads its row from the refreshed full list, so row 3 opens vehicle 14.
        tapRow(3);
        assertTracking(14);
    }

    @Test
    public void searchFiltersByNumberAndAFilteredTapTracksThatVehicle() {
        openMain("101", "demo", "6");
        openDetail(R.id.txtTotal, 6);
        EditText search = (EditText) main.findViewById(R.id.edDD);
        TextView noData = (TextView) main.findViewById(R.id.txtNoDataAvalable);
        // "zz" matches no vehicle number, so the list is empty and the no-data text shows.
        search.setText("zz");
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, noData.getVisibility());
        // Lowercase "cd" matches only MH14CD5678, so the match ignores case.
        search.setText("cd");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(View.INVISIBLE, noData.getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT, search.getInputType());
        // Resumed, the list is fetched again: a search still finds each vehicle once.
        resume();
        TestSupport.waitFor(() -> list().getAdapter().getCount() == 6);
        // After the list is fetched again, the same search still finds a single row, not a
        // duplicate.
        search.setText("cd");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("MH14CD5678", rowText(row(0), R.id.tv_vehicle));
        tapRow(0);
        // Row 0 of the filtered list is MH14CD5678, which opens vehicle 12.
        assertTracking(12);
    }
}
