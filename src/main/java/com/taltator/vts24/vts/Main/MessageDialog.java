package com.taltator.vts24.vts.Main;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog shown when the server cannot be reached or the connection breaks.
 */
public class MessageDialog {

    public static void onCreateDialog(Context context) {
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
        alBuilder.setTitle("Message");
        alBuilder.setMessage("Server not responding, please try again later.");
        alBuilder.setPositiveButton("OK", null);
        alBuilder.create().show();
    }
}
