/*
 * Tests the Playback and Alert fragments by placing them in MainActivity's frame_container with a
 * "vehicle_id" argument, the way LiveTracking opens them. open stores a login and commits the
 * fragment at once. openPlayback also takes the extended map from the child SupportMapFragment and
 * waits until the loading image is gone. Markers are compared as "<icon resource name> lat,lng"
 * labels. Playback is driven by touch events on the play image, whose tag reads "play" whenever it
 * is stopped or paused. playToEnd steps the main looper task by task so that each vehicle position
 * is seen.
 */
package com.taltator.vts24.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taltator.vts24.vts.Fragment.Alert;
import com.taltator.vts24.vts.Fragment.Playback;
import com.taltator.vts24.vts.Main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.SupportMapFragment;

/** Playback and a vehicle's alerts, opened in MainActivity as LiveTracking opens them. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** Vehicle 12 three days ago to two days ago (no "ago" point reaches it): legs split at Talegaon, Chinchwad, Lonavala. */
    private static final String ROUTE = "C" + "CNDTT" + "TDNCC" + "CNDTKLL" + "LKTDNCC";
    /**
     * Gives the "lat,lng" text for each letter in ROUTE. ROUTE's 1+5+5+7+7 = 25 letters become 25
     * route points, starting and ending at 'C', that is "18.6446,73.792".
     */
    private static final Map<Character, String> AT = Map.of('C', "18.6446,73.792", 'N', "18.651,73.77",
            'D', "18.687,73.73", 'T', "18.735,73.6756", 'K', "18.76,73.56", 'L', "18.7546,73.4062");

    /**
     * The fragment under test; view() and the map lookup both go through it.
     */
    private Fragment screen;
    private GoogleMap map;

    private void open(Fragment fragment, int vehicle) {
        TestSupport.logIn("101", "demo");
        Bundle b = new Bundle();
        b.putInt("vehicle_id", vehicle);
        fragment.setArguments(b);
        screen = fragment;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        // Executing the transaction at once gives the fragment its view and child map fragment
        // before the first lookup.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private void openPlayback(int vehicle) {
        open(new Playback(), vehicle);
        map = ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
        waitForLoad();
    }

    private <T extends View> T view(int id) {
        return screen.getView().findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private void waitForLoad() {
        // The loading image shows while a request is in flight and is GONE once the reply has been
        // handled.
        TestSupport.waitFor(() -> view(R.id.imgPlaybackAnimation).getVisibility() == View.GONE);
    }

    private void route(String from, String to) {
        this.<TextView>view(R.id.txtFromdate).setText(from);
        this.<TextView>view(R.id.txtTodate).setText(to);
        // The route button reads both date fields as they stand and starts a load.
        view(R.id.imgRoute).performClick();
    }

    private void pick(int button, LocalDate day) {
        view(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so LocalDate's month value is reduced by one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback, so the date field is updated before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touchPlay() {
        // Play reacts to touch events rather than clicks, so a down and then an up event are
        // dispatched.
        view(R.id.imgPlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view(R.id.imgPlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String label(Marker m) {
        // Built from the icon's resource entry name and the position, for example "red2
        // 18.6446,73.792".
        return screen.getResources().getResourceEntryName(m.getIcon().getResourceId()) + " "
                + m.getPosition().latitude + "," + m.getPosition().longitude;
    }

    private Marker vehicle() {
        // The moving vehicle is the marker whose icon name starts with "car_"; the method returns
        // null when there is none.
        return map.getMarkers().stream().filter(m -> label(m).startsWith("car_")).findFirst().orElse(null);
    }

    /** Runs the main looper one task at a time while playing, noting each new vehicle marker. */
    private List<String> playToEnd() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> run = new ArrayList<>();
        Marker last = null;
        // A 20-second limit ends the loop if playback never returns to "play".
        long end = System.currentTimeMillis() + 20000;
        while (!"play".equals(view(R.id.imgPlay).getTag()) && System.currentTimeMillis() < end) {
            // When the looper is idle it sleeps briefly and checks again; otherwise it runs a
            // single task, so a marker that is replaced on every step is noticed each time.
            if (looper.isIdle()) {
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
            Marker v = vehicle();
            // Markers are compared by identity, so a new marker object counts as a new step even
            // at the same position.
            if (v != null && v != last) {
                run.add(label(v));
                last = v;
            }
        }
        return run;
    }

    @Test
    public void routeOfThePickedDaysIsDrawnPlayedAndExplained() throws Exception {
        openPlayback(12);
        // Loads three days ago through two days ago, a range the playback data of vehicle 12
        // covers.
        LocalDate from = LocalDate.now().minusDays(3);
        pick(R.id.imgFromdate, from);
        pick(R.id.imgTodate, from.plusDays(1));
        view(R.id.imgRoute).performClick();
        waitForLoad();
        List<String> route = ROUTE.chars().mapToObj(c -> AT.get((char) c)).collect(Collectors.toList());
        // Distinct labels: a green flag at the start C, numbered red markers at the stops T, C and
        // L, and a finish flag back at C.
        assertEquals(List.of("flag_green " + AT.get('C'), "red1 " + AT.get('T'), "red2 " + AT.get('C'),
                "red3 " + AT.get('L'), "flag_finish " + AT.get('C')),
                map.getMarkers().stream().map(this::label).distinct().collect(Collectors.toList()));
        assertEquals(Color.BLUE, map.getPolylines().get(0).getColor());
        LatLngBounds fitted = map.getLastCameraUpdate().getBounds();
        // The camera fits the extreme points: the southwest corner has C's latitude 18.6446 and
        // L's longitude 73.4062, and the northeast corner has K's latitude 18.76 and C's longitude
        // 73.792.
        assertEquals(new LatLng(18.6446, 73.4062), fitted.southwest);
        assertEquals(new LatLng(18.76, 73.792), fitted.northeast);

        // A second load draws its route alone, not after the first one's points.
        view(R.id.imgRoute).performClick();
        waitForLoad();
        // The reload leaves a single polyline holding exactly the 25 route points, not 50.
        assertEquals(1, map.getPolylines().size());
        assertEquals(route, map.getPolylines().get(0).getPoints().stream()
                .map(p -> p.latitude + "," + p.longitude).collect(Collectors.toList()));

        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The red2 stop's tooltip shows arrival at 16:45 on the first day and departure at 05:30
        // the next, and the parking time from 16:45 to 05:30 is 12:45.
        map.tapMarker(map.getMarkers().stream().filter(m -> label(m).startsWith("red2")).findFirst().get());
        assertEquals(View.VISIBLE, view(R.id.rLoyoutTolltip).getVisibility());
        assertEquals(List.of("MH14CD5678", from.format(day) + " 16:45:00", from.plusDays(1).format(day) + " 05:30:00",
                "12:45", "00:45", "16.07", "21.4", "1", "Chinchwad Warehouse"),
                List.of(text(R.id.ttVehcleNO), text(R.id.ttArrTime), text(R.id.ttDepTime), text(R.id.ttParking),
                        text(R.id.ttDuration), text(R.id.ttDistance), text(R.id.ttSpeed), text(R.id.ttAlert), text(R.id.ttLocation)));
        // A tap on the map away from any marker hides the tooltip.
        map.tapMap(new LatLng(0, 0));
        assertEquals(View.GONE, view(R.id.rLoyoutTolltip).getVisibility());

        // Play at the top speed (10x: a point each 100 ms after 1 s): every point in turn, the stop icon at stops.
        SeekBar speed = view(R.id.speed);
        speed.setProgress(speed.getMax());
        long start = System.currentTimeMillis();
        touchPlay();
        List<String> run = playToEnd();
        long took = System.currentTimeMillis() - start;
        // Expected sequence: every route point in order, labelled car_stop at the C, T and L
        // positions and car_running at any other.
        assertEquals(route.stream().map(p -> ("CTL".chars().anyMatch(c -> AT.get((char) c).equals(p)) ? "car_stop " : "car_running ") + p)
                .collect(Collectors.toList()), run);
        assertEquals("play", view(R.id.imgPlay).getTag());
        // A 1 s start delay plus 24 steps of 100 ms between 25 points gives at least 3400 ms; the
        // upper bound of 5800 ms allows each step up to 200 ms.
        assertTrue("took " + took, took >= 1000 + 24 * 100 && took < 1000 + 24 * 200);

        // Play again from the start at 1x, then Pause right after the first point: the vehicle stays there.
        Marker ended = vehicle();
        speed.setProgress(1);
        touchPlay();
        // Waits until the first point's marker replaces the one left by the earlier run.
        TestSupport.waitFor(() -> vehicle() != ended);
        Marker paused = vehicle();
        assertEquals("car_stop " + AT.get('C'), label(paused));
        // A second touch pauses playback and sets the tag back to "play".
        touchPlay();
        assertEquals("play", view(R.id.imgPlay).getTag());
        // If playback were still running, the delay plus idling the looper would replace the
        // marker; assertSame shows the vehicle stayed where it paused.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(paused, vehicle());
        // The moving vehicle has no stop's figures: a tap on it opens no tooltip.
        map.tapMarker(paused);
        assertEquals(View.GONE, view(R.id.rLoyoutTolltip).getVisibility());

        // Paused further on, the range loaded again plays from its first point.
        touchPlay();
        // Plays until the vehicle has moved off a stop, then pauses there, so the reload below
        // starts from a point part-way through the route.
        TestSupport.waitFor(() -> label(vehicle()).startsWith("car_running"));
        touchPlay();
        view(R.id.imgRoute).performClick();
        waitForLoad();
        touchPlay();
        TestSupport.waitFor(() -> vehicle() != null);
        // After the reload, playing starts again at the route's first point, C.
        assertEquals("car_stop " + AT.get('C'), label(vehicle()));
    }

    @Test
    public void emptyDayAndRangeChecks() {
        openPlayback(16);
        // Vehicle 16 has no points for the default range, so a toast shows and no route is drawn.
        assertEquals("Playback data is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getPolylines().isEmpty());
        ShadowToast.reset();
        route("02-02-2020", "01-02-2020");
        // A From date after the To date is refused with a toast, and no loading image appears.
        assertEquals("To Date : Must be greater then From Date", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.imgPlaybackAnimation).getVisibility());
        // Across a month end the range is one day: it loads.
        route("31-01-2020", "01-02-2020");
        // The visible loading image shows the one-day range from 31-01-2020 to 01-02-2020 was
        // sent.
        assertEquals(View.VISIBLE, view(R.id.imgPlaybackAnimation).getVisibility());
        TestSupport.waitFor(() -> "Playback data is not available.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alertListsTheVehiclesAlerts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The fragment opens offline, so it makes no request until it resumes online.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(new Alert(), 13);
        // Alert|id| answers today's alerts, so the rows are read from the server stand-in's answer.
        JSONArray expected = new JSONArray(TestSupport.startServer().answer("Alert|13|"));
        assertEquals(1, expected.length());
        ListView list = view(R.id.alertListview);
        // Opened offline, the alerts come with a resume back online; a later resume lists them once again.
        shadowOf(cm).setActiveNetworkInfo(online);
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        for (int resume = 0; resume < 2; resume++) {
            // Pausing and resuming the host activity through Instrumentation triggers the reload.
            // The first pass loads the alerts, and the second checks the count stays 1 instead of
            // doubling.
            host.callActivityOnPause(screen.getActivity());
            host.callActivityOnResume(screen.getActivity());
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.finishTasks();
            // Before any load the list has no adapter, which counts as zero rows.
            assertEquals(expected.length(), list.getAdapter() == null ? 0 : list.getAdapter().getCount());
        }
        int[] ids = {R.id.tv_vehicle, R.id.tv_alertdate, R.id.tv_alert, R.id.tv_location, R.id.tv_category};
        // keys run parallel to ids, so each JSON field is compared with the text view that shows
        // it.
        String[] keys = {"VEHICLENO", "ALERTDATE", "ALERT", "LOCATION", "CATEGORY"};
        for (int i = 0; i < expected.length(); i++) {
            JSONObject row = expected.getJSONObject(i);
            // A fresh row view is built for each alert and checked field by field against the
            // server's JSON.
            View v = list.getAdapter().getView(i, null, list);
            assertEquals("MH12EF9012", row.getString("VEHICLENO"));
            for (int k = 0; k < ids.length; k++) {
                assertEquals(row.getString(keys[k]), ((TextView) v.findViewById(ids[k])).getText().toString());
            }
        }
    }
}
