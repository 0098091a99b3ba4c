/*
 * Tests that a GCM push broadcast reaches GcmIntentService only once a login is stored. They also
 * check that the service posts a system notification whose tap opens the Notification screen with
 * the message listed, and that the list draws one icon per message kind and can be cleared. setUp
 * clears the DatabaseHelper singleton, so each test's rows start from its own application. push()
 * delivers the broadcast and returns the service intent the app started, and rows() reads what the
 * list has drawn.
 */
package com.taltator.vts24.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.vts24.vts.Main.DatabaseHelper;
import com.taltator.vts24.vts.Main.GcmIntentService;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A push message and the notification list, from the GCM broadcast to the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The application that receives the broadcast and owns the database and the notification
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process starts without the helper an earlier one opened. */
    @Before
    public void setUp() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("mdbh");
        // The field is private, so reflection must lift the access check before it can be written.
        helper.setAccessible(true);
        // The target is null because the field is static.
        helper.set(null, null);
    }

    /**
     * Sends the broadcast GCM would deliver, with the text in the "Notification" extra, idles the
     * main looper so the receiver runs, and returns the next service started, or null if none was.
     */
    private Intent push(String message) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Notification", message);
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Each row of the list as "text icon-resource-id". */
    private static List<String> rows(Notification screen) {
        ListView list = (ListView) screen.findViewById(R.id.lvNotification);
        // Idling first runs pending main-thread work, so the adapter's rows are in the list before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The icon is identified by the resource id it was created from, so a row compares
            // directly with an R.mipmap constant.
            rows.add(((TextView) row.findViewById(R.id.tv_notification)).getText() + " "
                    + shadowOf(((ImageView) row.findViewById(R.id.notification_image)).getDrawable()).getCreatedFromResId());
        }
        return rows;
    }

    @Test
    public void pushIsPostedAndStoredOnlyWhenLoggedIn() {
        // With no stored login the receiver starts no service, so push returns null.
        assertNull(push("01-Speeding MH12AB1234"));

        TestSupport.logIn("101", "demo");
        Intent started = push("01-Speeding MH12AB1234");
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the notification exists when
        // the next line reads it.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("01-Speeding MH12AB1234", shadowOf(posted).getContentText().toString());
        // getSavedIntent gives the intent the PendingIntent would fire on a tap.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Notification.class.getName(), opened.getComponent().getClassName());
        Notification screen = Robolectric.buildActivity(Notification.class, opened).setup().get();
        // A "Speeding" message is drawn with the speed icon.
        assertEquals(List.of("01-Speeding MH12AB1234 " + R.mipmap.speed), rows(screen));

        // A second push opens its own text, not the first one's.
        Robolectric.buildIntentService(GcmIntentService.class, push("10-Ignition MH12AB1234")).create().handleIntent();
        posted = shadowOf(manager).getAllNotifications().get(0);
        // The text reaches the opened screen as the "msg" extra of the saved intent.
        assertEquals("10-Ignition MH12AB1234", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("msg"));
    }

    @Test
    public void listShowsIconsAndClearEmptiesIt() {
        // Rows are inserted straight into the database, so this test does not depend on push
        // delivery.
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        for (String message : new String[] {"01-Speeding MH12AB1234", "Fuel Sensor MH14CD5678", "Hello"}) {
            db.insertNotification(message);
        }
        TestSupport.logIn("101", "demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item only records the Notification activity's intent, so the test builds that
        // activity from it.
        shadowOf(main).clickMenuItem(R.id.action_notification);
        Notification screen = Robolectric.buildActivity(Notification.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The icon follows the message: speeding gives speed, a fuel sensor gives fuel_level, and
        // text matching neither gives alert_notify.
        assertEquals(List.of("01-Speeding MH12AB1234 " + R.mipmap.speed, "Fuel Sensor MH14CD5678 " + R.mipmap.fuel_level,
                "Hello " + R.mipmap.alert_notify), rows(screen));

        shadowOf(screen).clickMenuItem(R.id.action_clear);
        assertEquals(List.of(), rows(screen));
        // Clear must empty the stored rows as well as the shown list, so both are checked.
        assertEquals(0, db.selectRecord().size());
    }
}
