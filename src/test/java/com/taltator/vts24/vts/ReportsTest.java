package com.taltator.vts24.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.taltator.vts24.vts.Main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The alert report, travel summary and detail, stoppage summary and detail, and the system log. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Matches the date prefix the buttons and rows show, as in "24-02-2025 00:00:00".
     */
    private final SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");

    @Before
    public void setUp() {
        TestSupport.logIn("101", "demo");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Opens a screen from the options menu and waits for its first request. */
    private void open(int menuId, int loadingId) {
        main.onOptionsItemSelected(new RoboMenuItem(menuId));
        // The fragment transaction is committed asynchronously; running it now makes the report's
        // views findable before the wait.
        main.getSupportFragmentManager().executePendingTransactions();
        loaded(loadingId);
    }

    /** Waits until the loading image the request showed is gone again. */
    private void loaded(int loadingId) {
        // waitFor idles the main looper repeatedly for up to 20 seconds, because the request's
        // background work runs on another thread.
        TestSupport.waitFor(() -> main.findViewById(loadingId).getVisibility() == View.GONE);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling runs work the click posted, such as showing the picker, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date button and picks the Calendar's day at h:m in the picker it opens. */
    private void pick(int buttonId, Calendar c, int h, int m) {
        tap(buttonId);
        // The date button shows the picker under the stub's TAG, and the stub's show() runs
        // pending transactions, so the picker is already attached here.
        SlideDateTimePicker.PickerDialog picker = (SlideDateTimePicker.PickerDialog)
                main.getSupportFragmentManager().findFragmentByTag(SlideDateTimePicker.TAG);
        // Calendar months start at 0, as DatePicker expects.
        picker.datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.timePicker.setHour(h);
        picker.timePicker.setMinute(m);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar daysBack(int n) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years, so daysBack(1) on 1 March gives the last day
        // of February.
        c.add(Calendar.DATE, -n);
        return c;
    }

    private String date(int n) {
        return day.format(daysBack(n).getTime());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    /** The text of view id in row i of a list, as its adapter draws the row. */
    private static String cell(ListView lv, int i, int id) {
        // getView with a null convertView inflates a fresh row, so any position can be read
        // without the list being laid out on screen.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView lv, int i) {
        // Passing the drawn row with position and id both i fires the list's item-click listener
        // as a tap would.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** A resume keeps the six rows; six days across the end of February 2025 pass the range check. */
    private void resumeThenApplyAcrossMonthEnd(int listId, int loadingId) {
        // The loaded list must still have six rows after a pause and resume; the wait covers any
        // reload the resume starts.
        controller.pause().resume();
        loaded(loadingId);
        assertEquals(6, list(listId).getAdapter().getCount());
        Calendar c = Calendar.getInstance();
        // 24 February to 2 March 2025 is six days and 23:59 hours (2025 is not a leap year), so a
        // check that counts days across the month end stays under seven.
        c.set(2025, Calendar.FEBRUARY, 24);
        pick(R.id.btnFromDate, c, 0, 0);
        c.set(2025, Calendar.MARCH, 2);
        pick(R.id.btnToDate, c, 23, 59);
        tap(R.id.btnApply);
        loaded(loadingId);
        // No toast means neither the order check nor the day-limit check fired.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(6, list(listId).getAdapter().getCount());
    }

    @Test
    public void alertReportLoadsTodayThenThePickedRange() throws Exception {
        open(R.id.action_alertreport, R.id.imgAnimation);
        String today = day.format(new Date());
        // The report opens on today from midnight.
        assertEquals(today + " 00:00:00", text(R.id.btnFromDate));
        ListView lv = list(R.id.alertListview);
        // Today's alerts depend on the hour the server started: the server's own answer for the range shown.
        String reply = TestSupport.startServer().answer(" AlertReport|101|" + text(R.id.btnFromDate) + "|" + text(R.id.btnToDate) + "|");
        // "NODATA" counts as zero rows; any other reply is a JSON array with one element per
        // alert.
        int todays = reply.equals("NODATA") ? 0 : new org.json.JSONArray(reply).length();
        assertEquals(todays, lv.getAdapter().getCount());
        for (int i = 0; i < todays; i++) {
            assertTrue(cell(lv, i, R.id.tv_alertdate).startsWith(today));
        }

        // The first Apply after picking loads yesterday: its alerts, newest first.
        String y = date(1);
        pick(R.id.btnFromDate, daysBack(1), 0, 0);
        pick(R.id.btnToDate, daysBack(1), 23, 59);
        assertEquals(y + " 00:00:00", text(R.id.btnFromDate));
        // The stub keeps the seconds of its initial date, so only the hour and minute of the To
        // time are fixed.
        assertTrue(text(R.id.btnToDate).startsWith(y + " 23:59:"));
        tap(R.id.btnApply);
        loaded(R.id.imgAnimation);
        // Four alerts from yesterday, newest first: 17:40 before 14:30, 10:48 and 08:00.
        assertEquals(4, lv.getAdapter().getCount());
        String[][] rows = {{"MH01SS0007", y + " 17:40:00", "Power Disconnect"}, {"MH12AB1234", y + " 14:30:00", "Over Stay 03:06"},
                {"MH12AB1234", y + " 10:48:00", "Speeding 84 km/h"}, {"MH12AB1234", y + " 08:00:00", "Ignition On"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(rows[i][0], cell(lv, i, R.id.tv_vehicle));
            assertEquals(rows[i][1], cell(lv, i, R.id.tv_alertdate));
            assertEquals(rows[i][2], cell(lv, i, R.id.tv_alert));
        }
        // With rows present the no-data text is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtNodata).getVisibility());

        // Six days across the end of February 2025 (no alerts then) pass the range check: no data.
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.FEBRUARY, 24);
        pick(R.id.btnFromDate, c, 0, 0);
        c.set(2025, Calendar.MARCH, 2);
        pick(R.id.btnToDate, c, 23, 59);
        tap(R.id.btnApply);
        loaded(R.id.imgAnimation);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNodata).getVisibility());
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void applyRefusesToBeforeFromAndTooManyDays() {
        open(R.id.action_alertreport, R.id.imgAnimation);
        pick(R.id.btnFromDate, daysBack(1), 0, 0);
        // To, two days back at noon, falls before From, yesterday at midnight.
        pick(R.id.btnToDate, daysBack(2), 12, 0);
        tap(R.id.btnApply);
        assertEquals("To Date : Must be greater then From Date", ShadowToast.getTextOfLatestToast());
        // A refused Apply sends no request, so the loading image stays GONE.
        assertEquals(View.GONE, main.findViewById(R.id.imgAnimation).getVisibility());

        // From twelve days back to two days back at noon spans ten days: To is now after From, but
        // the span exceeds seven days.
        pick(R.id.btnFromDate, daysBack(12), 0, 0);
        tap(R.id.btnApply);
        assertEquals("Date difference not allow more the less 7 day", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.imgAnimation).getVisibility());
        // Two toasts, one per refusal.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void travelSummaryRowOpensThatVehiclesDays() {
        // The travel summary waits on its own loading image id.
        open(R.id.action_travel, R.id.imgAnimationTravelReport);
        resumeThenApplyAcrossMonthEnd(R.id.travelList, R.id.imgAnimationTravelReport);
        // A two-day range: the day before yesterday through yesterday.
        pick(R.id.btnFromDate, daysBack(2), 0, 0);
        pick(R.id.btnToDate, daysBack(1), 23, 59);
        tap(R.id.btnApply);
        loaded(R.id.imgAnimationTravelReport);
        ListView lv = list(R.id.travelList);
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("MH12AB1234", cell(lv, 0, R.id.tv_vehicle));
        assertEquals("45.85", cell(lv, 0, R.id.tv_distanceValue));
        assertEquals("MH14CD5678", cell(lv, 1, R.id.tv_vehicle));
        assertEquals("Taltator Logistics", cell(lv, 1, R.id.tv_company));
        assertEquals("89.51", cell(lv, 1, R.id.tv_distanceValue));
        assertEquals("02:27", cell(lv, 1, R.id.tv_runningValue));
        assertEquals("62", cell(lv, 1, R.id.tv_maxValue));

        // The truck's days: its trip the day before yesterday, nothing yesterday.
        tapRow(lv, 1);
        main.getSupportFragmentManager().executePendingTransactions();
        loaded(R.id.imgAnimation);
        assertEquals("Travel Detail", main.getSupportActionBar().getTitle().toString());
        ListView days = list(R.id.lv_TravelDetailList);
        assertEquals(2, days.getAdapter().getCount());
        // One row per day of the range; a day without a trip shows 0.00 km, 00:00 running and stop
        // time, 0 maximum and 0 alerts.
        String[][] rows = {{date(2), "89.51", "02:27", "04:30", "62", "1"}, {date(1), "0.00", "00:00", "00:00", "0", "0"}};
        int[] ids = {R.id.tv_DateValue, R.id.tv_DistanceValue, R.id.tv_runningValue, R.id.tv_stopValue, R.id.tv_maxValue, R.id.tv_AlertValue};
        for (int i = 0; i < 2; i++) {
            assertEquals("MH14CD5678", cell(days, i, R.id.tv_vehicle));
            for (int k = 0; k < ids.length; k++) {
                assertEquals(rows[i][k], cell(days, i, ids[k]));
            }
        }
    }

    @Test
    public void travelSummaryOfflineShowsTheNetworkDialog() {
        // With no active network, opening the summary shows a dialog instead of sending a request.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_travel));
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Not connected to Internet. Please check your network settings.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void stoppageSummaryRowOpensTheStopsWithFlagsAndNumbers() {
        open(R.id.action_stoppage, R.id.imgAnimation);
        // The stoppage screen uses the plain imgAnimation image for its requests.
        resumeThenApplyAcrossMonthEnd(R.id.lv_Stopreportlist, R.id.imgAnimation);
        pick(R.id.btnFromDate, daysBack(1), 0, 0);
        pick(R.id.btnToDate, daysBack(1), 23, 59);
        tap(R.id.btnApply);
        loaded(R.id.imgAnimation);
        ListView lv = list(R.id.lv_Stopreportlist);
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("MH12AB1234", cell(lv, 0, R.id.tv_vehicle));
        assertEquals("4", cell(lv, 0, R.id.tv_total_stop));
        assertEquals("38.43", cell(lv, 0, R.id.tv_distanceValue));
        assertEquals("3", cell(lv, 2, R.id.tv_total_stop));

        // Vehicle 11 yesterday: the start, three numbered stops, the finish without a departure.
        tapRow(lv, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        loaded(R.id.imgAnimation);
        assertEquals("Stoppage Detail", main.getSupportActionBar().getTitle().toString());
        ListView stops = list(R.id.lv_StopDetailList);
        assertEquals(5, stops.getAdapter().getCount());
        String y = date(1) + " ";
        String[][] rows = {{"07:50", "08:00", "Kothrud Depot"}, {"08:24", "08:55", "Deccan Gymkhana"},
                {"09:10", "10:30", "Shivajinagar"}, {"11:24", "17:45", "Hinjewadi Phase 1"}, {"18:50", null, "Kothrud Depot"}};
        // The first row gets the green flag, the middle rows red1 to red3 by their position, and
        // the last row the finish flag.
        int[] icons = {R.drawable.flag_green_tool, R.mipmap.red1, R.mipmap.red2, R.mipmap.red3, R.drawable.flag_finish_tool};
        for (int i = 0; i < 5; i++) {
            assertEquals(y + rows[i][0] + ":00", cell(stops, i, R.id.tv_ArrTimeValue));
            // A stop without a departure shows "-".
            assertEquals(rows[i][1] == null ? "-" : y + rows[i][1] + ":00", cell(stops, i, R.id.tv_DepTimeValue));
            assertEquals(rows[i][2], cell(stops, i, R.id.tv_LocationValue));
            ImageView icon = (ImageView) stops.getAdapter().getView(i, null, stops).findViewById(R.id.imgStop);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("15.20", cell(stops, 3, R.id.tv_DistanceValue));
    }

    @Test
    public void systemLogSuggestsTheImeisAndShowsThePickedDevice() {
        open(R.id.action_systemlog, R.id.imgAnimation);
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.autoCompleteTextView);
        ListAdapter imeis = search.getAdapter();
        // Six IMEIs are suggested, built as the prefix plus 10 + i, e.g. i = 1 gives
        // "358740050123411".
        assertEquals(6, imeis.getCount());
        for (int i = 1; i <= 6; i++) {
            assertEquals("3587400501234" + (10 + i), imeis.getItem(i - 1));
        }
        // Device details stay hidden until a device is picked.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.scrollView).getVisibility());

        // The user gives the field focus, types and picks the suggestion of vehicle 15. Under
        // Robolectric the window never turns visible, so the typed text cannot open the drop-down
        // itself, and ShadowActivity keeps its own current focus: both are done here as on a device.
        search.requestFocus();
        shadowOf(main).setCurrentFocus(search);
        search.setText("358740050123415");
        // Typing the whole IMEI filters the suggestions down to one; filtering runs off the main
        // thread, hence the wait.
        TestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        search.setListSelection(0);
        // performCompletion takes the selected suggestion, which starts the device request.
        search.performCompletion();
        loaded(R.id.imgAnimation);
        // The details appear once that request finishes.
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
        String y = date(1);
        int[] ids = {R.id.txtCompany, R.id.txtBranch, R.id.txtVehicle, R.id.txtDeviceModel, R.id.txtSimno, R.id.txtImei,
                R.id.txtLatitude, R.id.txtLongitute, R.id.txtIgnition, R.id.txtPower, R.id.txtSpeed, R.id.txtOdometer,
                R.id.txtDataActualTime, R.id.txtDataReceiveTime, R.id.txtStatus};
        String[] shown = {"Deccan Fleet Services", "Mumbai Harbour", "MH01SS0007", "MT4000", "8991000000000015", "358740050123415",
                "18.6414", "72.86", "Off", "Off", "0", "5188.5", y + " 17:40:00", y + " 17:40:09", "INACTIVE"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(ids[i]));
        }
    }
}
