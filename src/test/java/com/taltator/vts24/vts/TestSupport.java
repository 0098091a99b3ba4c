package com.taltator.vts24.vts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import vtsserver.VtsServer;

/** What every test repeats: the server stand-in, a stored login, waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static VtsServer startServer() {
        try {
            return VtsServer.start(2129);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the server and stores UserID and UserName as a valid login does. */
    public static void logIn(String userId, String userName) {
        startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("R.strings.storeIdPw", 0).edit()
                .putString("UserID", userId).putString("UserName", userName).commit();
    }

    /** Waits until every AsyncTask queued so far has run and handed its result to the main looper. */
    public static void finishTasks() {
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; AsyncTasks and timers run on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
