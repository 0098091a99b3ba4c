/*
 * Shows a fixed "No Internet Connection" alert whose OK button has no listener and just dismisses
 * it.
 */
package com.taltator.vts24.vts.Main;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog shown when there is no network connection.
 */
public class NetworkCheck {

    /**
     * Needs a context that can host a dialog, such as an activity; returns nothing.
     */
    public static void onCreateDialog(Context context) {
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
        alBuilder.setTitle("No Internet Connection");
        alBuilder.setMessage("Not connected to Internet. Please check your network settings.");
        alBuilder.setPositiveButton("OK", null);
        alBuilder.create().show();
    }
}
