/*
 * Drives LoginActivity under Robolectric against a local VtsServer that setUp starts. The tests
 * cover the errors shown for empty fields, the toasts for a wrong password and a refused licence,
 * the licence check made at start from stored preferences, the dialog shown when the server is
 * down or push registration fails, and the network dialog shown offline. Replies come from
 * background requests, so outcomes are polled with TestSupport.waitFor rather than asserted right
 * after the click.
 */
package com.taltator.vts24.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.vts24.vts.Main.LoginActivity;
import com.taltator.vts24.vts.Main.SocketConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vtsserver.VtsServer;

/** Logging in, and the login screen offline, through LoginActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Robolectric application context, which holds the telephony and connectivity services and
     * the shared preferences the tests set.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so requests from logins and the start-up licence check find a
        // server listening.
        TestSupport.startServer();
        // Gives the shadow TelephonyManager a fixed device id, so any code under test that asks
        // for one receives it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    private LoginActivity logIn(String user, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled, and each call returns a fresh activity with empty fields.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        // When both fields are filled, the click leads to a request whose answer arrives later, so
        // callers wait on a toast or dialog rather than asserting at once.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each step is checked for null so waitFor conditions compare against null while no dialog
        // has appeared yet, instead of throwing.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        // With only the user name empty, the error lands on that field; the second attempt on a
        // new activity then leaves only the password empty.
        LoginActivity login = logIn("", "secret");
        assertEquals("Please enter user name", ((EditText) login.findViewById(R.id.edUsername)).getError().toString());
        login = logIn("demo", "");
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.edPassword)).getError().toString());
    }

    @Test
    public void wrongPasswordIsInvalidAndTheLicenceServerRefusesTheRightOne() {
        logIn("demo", "wrong");
        TestSupport.waitFor(() -> "Invalid user".equals(ShadowToast.getTextOfLatestToast()));
        // The right password passes the credential check, but the server answers that the licence
        // has expired.
        logIn("demo", "demo@123");
        TestSupport.waitFor(() -> "Your Licence Expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storedRegistrationChecksTheLicenceAtStart() {
        // The preferences file name is the literal string "R.strings.storeIdPw". With these keys
        // stored, just starting the activity ends in the licence toast, with no form filled.
        app.getSharedPreferences("R.strings.storeIdPw", 0).edit()
                .putString("UserID", "101").putString("UserName", "demo").putString("regID", "gcm-1").commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.waitFor(() -> "Your Licence Expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noServerShowsTheServerMessage() throws Exception {
        VtsServer server = TestSupport.startServer();
        // startServer hands back the running server, and stopping it makes the next connections
        // fail.
        server.stop();
        try {
            // EstablishConnection returns this failure text instead of throwing when no server
            // answers.
            assertEquals("Sorry Fail to connect", new SocketConnection().EstablishConnection("Dashboard|101"));
            logIn("demo", "demo@123");
            TestSupport.waitFor(() -> "Server not responding, please try again later.".equals(dialogMessage()));
        } finally {
            // Inside finally, so the server is back even when an assertion above fails.
            TestSupport.startServer();
        }
        // A failed push registration (the stand-in only fails on bad input) ends in the same message, with no retry.
        ShadowAlertDialog.reset();
        // ShadowAlertDialog.reset() above makes dialogMessage see only the dialog raised by this
        // task. The anonymous subclass returns null from doInBackground, which the task handles
        // like a failed registration.
        Robolectric.buildActivity(LoginActivity.class).setup().get().new registerInBackgroundTask() {
            @Override
            protected String doInBackground(String... params) {
                return null;
            }
        }.execute();
        TestSupport.waitFor(() -> "Server not responding, please try again later.".equals(dialogMessage()));
    }

    @Test
    public void offlineShowsTheNetworkDialog() {
        // With no active network info, the activity treats the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = logIn("demo", "demo@123");
        assertTrue(dialogMessage().startsWith("Not connected to Internet"));
        // Both dialogs shown during this login are counted, and no toast means no server reply was
        // handled.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
