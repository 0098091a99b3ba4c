/*
 * Drives MainActivity under Robolectric for two test logins whose data fixes the vehicles,
 * coordinates, ports and alerts asserted here. open logs in, shows LiveTracking either from the
 * menu or for one vehicle, and waits for a first marker. The helpers then read tooltip texts, port
 * icons, list rows and marker bitmaps from the fragment's view. click idles the main looper so
 * posted work has run before the next assertion. tearDown calls TestSupport.finishTasks, then
 * destroys whichever activity open built last.
 */
package com.taltator.vts24.vts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.taltator.vts24.vts.Fragment.Alert;
import com.taltator.vts24.vts.Fragment.LiveTracking;
import com.taltator.vts24.vts.Fragment.Playback;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Model.ClusterIconProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.SupportMapFragment;

/** The live-tracking map, the vehicle tooltip, the filter, and LiveTracking offline. */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private LiveTracking live;
    private GoogleMap map;

    @After
    public void tearDown() {
        TestSupport.finishTasks();
        controller.pause().stop().destroy();
    }

    /** Logs the user in and opens LiveTracking from the menu, or for one vehicle as DashboardDetail does. */
    private void open(String user, String name, int vehicle) {
        TestSupport.logIn(user, name);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // 0 selects the menu path; any other value is used as a vehicle id.
        if (vehicle == 0) {
            shadowOf(main).clickMenuItem(R.id.action_livetracking);
        } else {
            LiveTracking liveTrack = new LiveTracking();
            // commit only schedules the transaction, so the setArguments call below still reaches
            // the fragment before it is attached.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, liveTrack).addToBackStack("6").commit();
            Bundle b = new Bundle();
            b.putInt("id", vehicle);
            // The id is also stored as text under VehID, in the same preferences file the filter
            // test later reads back.
            main.getSharedPreferences("R.strings.storeIdPw", 0).edit().putString("VehID", vehicle + "").commit();
            liveTrack.setArguments(b);
        }
        TestSupport.waitFor(() -> shown() instanceof LiveTracking);
        live = (LiveTracking) shown();
        // The map fragment is looked up only when LiveTracking has a view. Waiting for a first
        // marker then means each test starts from a populated map.
        if (live.getView() != null) {
            map = ((SupportMapFragment) live.getChildFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
            TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
        }
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private Marker marker(String vehicleId) {
        for (Marker m : map.getMarkers()) {
            // Markers carry the vehicle id as their data, compared as a string, so "12" matches
            // vehicle 12.
            if (vehicleId.equals(m.getData())) {
                return m;
            }
        }
        throw new AssertionError("no marker for " + vehicleId);
    }

    private String text(int id) {
        return ((TextView) live.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        live.getView().findViewById(id).performClick();
        // Idling the main looper runs work the click posted, such as fragment transactions, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        // Returns View constants: 0 is VISIBLE and 8 is GONE, the values the tests compare
        // against.
        return live.getView().findViewById(id).getVisibility();
    }

    private void tapMarker(String vehicleId, String number) {
        map.tapMarker(marker(vehicleId));
        // The wait checks both the number and the visibility, so a tooltip still showing the
        // previous vehicle is not taken for the new one.
        TestSupport.waitFor(() -> number.equals(text(R.id.tt_v_number)) && visibility(R.id.rLoyoutTolltip) == 0);
    }

    /** The port icon above a tooltip label. */
    private int portIcon(int id) {
        // Index 1 of getCompoundDrawables is the top drawable (order left, top, right, bottom),
        // and the shadow reports the resource id it was created from.
        return shadowOf(((TextView) live.getView().findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** The marker's icon holds the drawable of the vehicle's type and state at x 70, above a 30 px strip. */
    private void assertIcon(int mipmap, String vehicleId, double lat, double lon) {
        Marker m = marker(vehicleId);
        assertEquals(new LatLng(lat, lon), m.getPosition());
        Bitmap want = BitmapFactory.decodeResource(main.getResources(), mipmap);
        Bitmap got = m.getIcon().getBitmap();
        int w = want.getWidth(), h = want.getHeight();
        int[] wanted = new int[w * h], drawn = new int[w * h];
        want.getPixels(wanted, 0, w, 0, 0, w, h);
        // Reads a w × h block of the marker bitmap with stride w from that offset, so exactly the
        // area where the vehicle drawable belongs is compared. The vehicle id labels any mismatch.
        got.getPixels(drawn, 0, w, 70, 0, w, h);
        assertArrayEquals(vehicleId, wanted, drawn);
        assertEquals(h + 30, got.getHeight());
    }

    private static long timerThreads() {
        // java.util.Timer names its thread "Timer-" plus a number, so this counts live timers
        // across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private ListView list(int id) {
        return (ListView) live.getView().findViewById(id);
    }

    private String row(int id, int i) {
        return (String) list(id).getAdapter().getItem(i);
    }

    @Test
    public void marksEveryVehicleOfTheUserWithItsIconAndFollowsTheSpinnerAndClusterSetting() {
        open("101", "demo", 0);
        assertEquals(5, map.getMarkers().size());
        assertIcon(R.mipmap.map_car_running, "11", 18.586, 73.685);
        assertIcon(R.mipmap.map_truck_running, "12", 18.735, 73.6756);
        assertIcon(R.mipmap.bus_idle, "13", 18.448, 73.858);
        assertIcon(R.mipmap.bike_stop, "14", 18.5089, 73.9259);
        assertIcon(R.mipmap.map_car_inactive, "15", 18.6414, 72.86);
        // The bounds come from the extremes of the five positions. Southwest takes the lowest
        // latitude, 18.448 from vehicle 13, and the lowest longitude, 72.86 from vehicle 15.
        // Northeast takes 18.735 from vehicle 12 and 73.9259 from vehicle 14.
        CameraUpdate camera = map.getLastCameraUpdate();
        assertEquals(new LatLng(18.448, 72.86), camera.getBounds().southwest);
        assertEquals(new LatLng(18.735, 73.9259), camera.getBounds().northeast);
        assertTrue(map.getClusteringSettings().getIconDataProvider() instanceof ClusterIconProvider);

        Spinner spinner = (Spinner) live.getView().findViewById(R.id.spinnerMapType);
        // Spinner index 2 gives hybrid, 3 terrain and 1 satellite, and each is awaited before the
        // next selection.
        spinner.setSelection(2);
        TestSupport.waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        spinner.setSelection(3);
        TestSupport.waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_TERRAIN);
        spinner.setSelection(1);
        TestSupport.waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
        // Leaving the app and coming back keeps one refresh timer, not one more each time.
        long timers = timerThreads();
        controller.pause().resume().pause().resume();
        // Comparing with <= lets timers stop but not pile up.
        TestSupport.waitFor(() -> timerThreads() <= timers);
        // Destroyed here so the second open builds a new activity; tearDown then destroys that
        // one.
        controller.pause().stop().destroy();

        // deccan's data says ISCLUSTER NO; its one vehicle with a point is centred at zoom 10.3
        open("102", "deccan", 0);
        assertEquals(1, map.getMarkers().size());
        assertIcon(R.mipmap.map_truck_stop, "21", 18.5, 73.93);
        assertNull(map.getClusteringSettings());
        assertEquals(new LatLng(18.5, 73.93), map.getLastCameraUpdate().getTarget());
        assertEquals(10.3f, map.getLastCameraUpdate().getZoom(), 0.001f);
    }

    @Test
    public void openedForOneVehicleShowsItAloneWithItsTooltipAndPlaybackOpensForIt() {
        open("101", "demo", 12);
        // On the one-vehicle path the tooltip appears without a tap, so the test waits for it
        // directly.
        TestSupport.waitFor(() -> "MH14CD5678".equals(text(R.id.tt_v_number)) && visibility(R.id.rLoyoutTolltip) == 0);
        assertEquals(1, map.getMarkers().size());
        assertIcon(R.mipmap.map_truck_running, "12", 18.735, 73.6756);
        assertEquals(new LatLng(18.735, 73.6756), map.getLastCameraUpdate().getTarget());
        assertEquals("Talegaon", text(R.id.ttLocation));

        click(R.id.ttPlayback);
        // No wait is needed, because click has idled the looper and the Playback transaction has
        // already run.
        assertTrue(shown() instanceof Playback);
        // Playback receives the id under "vehicle_id", not under the "id" key that open used.
        assertEquals(12, shown().getArguments().getInt("vehicle_id"));
    }

    @Test
    public void markerTapShowsTheTooltipAndItsButtonsActOrRefuse() {
        open("101", "demo", 0);
        tapMarker("12", "MH14CD5678");
        assertEquals("Talegaon", text(R.id.ttLocation));
        assertEquals(R.mipmap.ing_green, portIcon(R.id.ttIGN));
        assertEquals(R.mipmap.ac_red, portIcon(R.id.ttAC));
        click(R.id.ttCall);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9890054321", call.getDataString());
        click(R.id.ttMsg);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("9890054321", sms.getStringExtra("address"));

        // vehicle 14 has no driver number and no AC port
        tapMarker("14", "MH12GH3456");
        assertEquals("Hadapsar", text(R.id.ttLocation));
        assertEquals(R.mipmap.ing_red, portIcon(R.id.ttIGN));
        assertEquals(R.mipmap.ac_gray, portIcon(R.id.ttAC));
        assertEquals(R.mipmap.pwr_green, portIcon(R.id.ttPWR));
        click(R.id.ttCall);
        assertEquals("Contact no not available.", ShadowToast.getTextOfLatestToast());
        click(R.id.ttMsg);
        assertEquals("Contact no. not available.", ShadowToast.getTextOfLatestToast());
        // Null confirms that the two refused clicks started nothing, since the earlier call and
        // SMS intents were already consumed.
        assertNull(shadowOf(main).getNextStartedActivity());

        // vehicle 15 has had no point today, so no alert
        tapMarker("15", "MH01SS0007");
        assertEquals("0", text(R.id.txtAlert));
        click(R.id.ttAlert);
        assertEquals("No alert available", ShadowToast.getTextOfLatestToast());
        // A tap away from every marker must hide the tooltip; GONE is 8.
        map.tapMap(new LatLng(18.5, 73.8));
        assertEquals(8, visibility(R.id.rLoyoutTolltip));

        // vehicle 13 has one alert today
        tapMarker("13", "MH12EF9012");
        assertEquals("1", text(R.id.txtAlert));
        click(R.id.ttAlert);
        // With a count of 1, the button opens Alert for vehicle 13 instead of showing the toast
        // seen for vehicle 15.
        assertTrue(shown() instanceof Alert);
        assertEquals(13, shown().getArguments().getInt("vehicle_id"));
    }

    private void openFilter() {
        shadowOf(main).clickMenuItem(R.id.filter);
        assertEquals(0, visibility(R.id.filterPanel));
    }

    /** Once the companies the filter asked for have come, shows them as Company does. */
    private void showCompanies() {
        // The company adapter may not exist yet right after the panel opens, so the wait checks
        // for it before counting two rows.
        TestSupport.waitFor(() -> list(R.id.lvCompany).getAdapter() != null && list(R.id.lvCompany).getAdapter().getCount() == 2);
        click(R.id.btnCompany);
        assertEquals(0, visibility(R.id.lvCompany));
        assertEquals("Taltator Logistics", row(R.id.lvCompany, 0));
        assertEquals("Deccan Fleet Services", row(R.id.lvCompany, 1));
    }

    private void loadVehicles(int company, String... numbers) {
        // Rows are checked by index, following the order showCompanies asserts.
        list(R.id.lvCompany).setItemChecked(company, true);
        click(R.id.btnVehicle);
        // Waiting until the row count matches the expected numbers keeps rows from an earlier
        // company from passing.
        TestSupport.waitFor(() -> list(R.id.lvVehicle).getAdapter() != null && list(R.id.lvVehicle).getAdapter().getCount() == numbers.length);
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], row(R.id.lvVehicle, i));
        }
    }

    @Test
    public void filterShowsOnlyTheCheckedVehicles() {
        open("101", "demo", 0);
        openFilter();
        // This first Done comes before any company is loaded, so no vehicle can be checked yet.
        click(R.id.btnDone);
        assertEquals("Please select vehicle", ShadowToast.getTextOfLatestToast());
        assertEquals(0, visibility(R.id.filterPanel));
        assertEquals(5, map.getMarkers().size());

        showCompanies();
        loadVehicles(0, "MH12AB1234", "MH14CD5678", "MH12JK7890");
        // Row 1 of the first company is MH14CD5678, vehicle 12, which is why VehID becomes "12"
        // and the lone marker's data is "12".
        list(R.id.lvVehicle).setItemChecked(1, true);
        click(R.id.btnDone);
        assertEquals("12", main.getSharedPreferences("R.strings.storeIdPw", 0).getString("VehID", ""));
        TestSupport.waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("12", map.getMarkers().get(0).getData());
        assertEquals(8, visibility(R.id.filterPanel));
    }

    @Test
    public void filterOpenedOverTheTooltipWorksToo() {
        open("101", "demo", 0);
        tapMarker("12", "MH14CD5678");
        openFilter();
        showCompanies();
        // Opening the filter hides the tooltip, so the two panels are not shown together.
        assertEquals(8, visibility(R.id.rLoyoutTolltip));
        loadVehicles(1, "MH12EF9012", "MH12GH3456", "MH01SS0007");
    }

    @Test
    public void offlineShowsTheNetworkDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes NetworkUtil report no connection. The expected text is
        // NetworkCheck's message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("101", "demo", 0);
        assertEquals("Not connected to Internet. Please check your network settings.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
