package com.taltator.vts24.vts.Main;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog the screens show while a request runs.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setMessage("Please wait...");
    }
}
