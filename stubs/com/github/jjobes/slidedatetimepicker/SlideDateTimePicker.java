// Stand-in for the SlideDateTimePicker library (com.github.jjobes), which no registry here serves: plain framework pickers in a dialog.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/** show() opens a PickerDialog (tag TAG) with a DatePicker and a TimePicker, OK and Cancel. */
public class SlideDateTimePicker {
    public static final String TAG = "SlideDateTimePicker";

    private final Builder b;

    private SlideDateTimePicker(Builder b) {
        this.b = b;
    }

    public void show() {
        PickerDialog d = new PickerDialog();
        d.listener = b.listener;
        d.initialDate = b.initialDate != null ? b.initialDate : new Date();
        d.maxDate = b.maxDate;
        d.show(b.fm, TAG);
        b.fm.executePendingTransactions();
    }

    public static class Builder {
        private final FragmentManager fm;
        private SlideDateTimeListener listener;
        private Date initialDate, maxDate;

        public Builder(FragmentManager fm) {
            this.fm = fm;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        /** Ignored: the stand-in has one look. */
        public Builder setTheme(int theme) {
            return this;
        }

        /** Ignored: the stand-in has one look. */
        public Builder setIndicatorColor(int color) {
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /** OK hands the picked date and time (seconds kept from the initial date, never past the max date) to the listener. */
    public static class PickerDialog extends DialogFragment {
        SlideDateTimeListener listener;
        Date initialDate = new Date(), maxDate;
        public DatePicker datePicker;
        public TimePicker timePicker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            c.setTime(initialDate);
            datePicker = new DatePicker(getActivity());
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
            if (maxDate != null) {
                datePicker.setMaxDate(maxDate.getTime());
            }
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(c.get(Calendar.MINUTE));
            LinearLayout column = new LinearLayout(getActivity());
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(datePicker);
            column.addView(timePicker);
            ScrollView scroll = new ScrollView(getActivity());
            scroll.addView(column);
            return new AlertDialog.Builder(getActivity())
                    .setView(scroll)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute());
                            Date picked = c.getTime();
                            if (maxDate != null && picked.after(maxDate)) {
                                picked = maxDate;
                            }
                            if (listener != null) {
                                listener.onDateTimeSet(picked);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onCancel(dialog);
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) {
                listener.onDateTimeCancel();
            }
        }
    }
}
