package com.taltator.vts24.vts.Adapter;

import android.content.Context;

/**
 * Filter panel adapter; the screens only create it, the panel's lists use ArrayAdapters.
 */
public class FilterAdapter {

    Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }
}
