/*
 * Lets the user pick a from/to date-time range and lists the alerts the server returns for the
 * stored UserID within it. onCreateView calls initializevariable, which hides the layout when
 * offline so the method returns early. When online it binds the views, seeds the From button with
 * today's midnight and the To button with the current time, and starts a first request. The button
 * texts are the shared state: the slide pickers write them, the Apply handler validates them, and
 * getAlertdata sends them through SocketConnection. getAlertdata then fills the AlertDetailAdapter
 * from the JSON reply or shows the no-data text.
 */
package com.taltator.vts24.vts.Fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.taltator.vts24.vts.Adapter.AlertDetailAdapter;
import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertReport extends Fragment implements View.OnTouchListener,View.OnClickListener {
    EditText edFromDate, edToDate;
    Button btnFromDate, btnToDate;
    ListView lv;
    AlertDetailAdapter adapter;
    SharedPreferences sharedPreferences;
    DatePickerDialog fromDatePickerDialog;
    DatePickerDialog toDatePickerDialog;
    SimpleDateFormat dateFormat, mFromSimpleDateFormat;
    String VehicleNo;
    String AlertDateTime;
    String AlertType;
    String Location;
    String Category_id;
    Button btnApply;
    String userid;
    String status;
    TextView txtnodata;
    Animation anim;
    ImageView imgAnimation;
    SimpleDateFormat mSimpleDateFormat;
    private String mTodate = "";
    SlideDateTimeListener toDateListner, fromDateListner;
    ProgressDialog progressDialog;
    RelativeLayout mainAlertReport;
    private String mFromDate = "";
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alert_report_fragment, container, false);
        mainAlertReport = (RelativeLayout) rootView.findViewById(R.id.mainAlertReport);
        initializevariable();
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Characters that are not pattern letters are copied literally, so 00:00:00 stays as it is
        // and the From button starts at midnight of the current day.
        mFromSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy 00:00:00");
        // Views are only set up when connected
        if (btnFromDate == null) {
            return rootView;
        }
        btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
        btnToDate.setText(mSimpleDateFormat.format(new Date()));
        // Both listeners write the picked time in dd-MM-yyyy HH:mm:ss form, which is the form
        // onClick parses and the Apply handler splits.
        toDateListner = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                mTodate = mSimpleDateFormat.format(date);
                btnToDate.setText(mSimpleDateFormat.format(date));
            }
        };

        fromDateListner = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                mFromDate = mSimpleDateFormat.format(date);
                btnFromDate.setText(mFromDate);
            }
        };
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);

        // The first load uses the default range without the Apply checks. The adapter was just
        // created, so there are no rows to clear.
        new getAlertdata().execute();
        return rootView;
    }

    /**
     * Binds the views and the Apply handler only when online. When offline, every view field stays
     * unset, and that null btnFromDate is what makes onCreateView stop early.
     */
    private void initializevariable() {
        status = NetworkUtil.getConnectivityStatusString(getActivity());

        if (status.equals("Not connected to Internet")) {
            NetworkCheck.onCreateDialog(getActivity());
            mainAlertReport.setVisibility(View.INVISIBLE);
        } else {
            btnFromDate = (Button) rootView.findViewById(R.id.btnFromDate);
            btnToDate = (Button) rootView.findViewById(R.id.btnToDate);
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            sharedPreferences = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);

            edFromDate = (EditText) rootView.findViewById(R.id.ed_fromdate);
            edToDate = (EditText) rootView.findViewById(R.id.ed_todate);
            // An absent UserID gives an empty string, and the request still carries it between the
            // pipes.
            userid = sharedPreferences.getString("UserID", "");
            lv = (ListView) rootView.findViewById(R.id.alertListview);
            adapter = new AlertDetailAdapter(getActivity());
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            txtnodata = (TextView) rootView.findViewById(R.id.txtNodata);
            // Hidden until a reply of NODATA arrives.
            txtnodata.setVisibility(View.INVISIBLE);

            imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
            imgAnimation.setAnimation(anim);

            edFromDate.setText(dateFormat.format(new Date()));
            edToDate.setText(dateFormat.format(new Date()));

            lv.setAdapter(adapter);
            btnApply = (Button) rootView.findViewById(R.id.btnApply);
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button texts define the range. Splitting on the space and then on dashes
                    // yields day, month and year, so any text not in dd-MM-yyyy form throws from
                    // parseInt or from the array index.
                    String fDate = btnFromDate.getText().toString();
                    String tDate = btnToDate.getText().toString();

                    int day = Integer.parseInt(fDate.split(" ")[0].split("-")[0]);
                    int month = Integer.parseInt(fDate.split(" ")[0].split("-")[1]);
                    int year = Integer.parseInt(fDate.split(" ")[0].split("-")[2]);

                    Calendar fromdate = Calendar.getInstance();
                    Calendar todate = (Calendar) fromdate.clone();

                    // Calendar months start at 0, hence month - 1. Both calendars keep the current
                    // time of day, so the difference depends on the dates alone.
                    fromdate.set(year, month - 1, day);

                    day = Integer.parseInt(tDate.split(" ")[0].split("-")[0]);
                    month = Integer.parseInt(tDate.split(" ")[0].split("-")[1]);
                    year = Integer.parseInt(tDate.split(" ")[0].split("-")[2]);

                    todate.set(year, month - 1, day);

                    long frommilis = fromdate.getTimeInMillis();
                    long tomilis = todate.getTimeInMillis();

                    // Dividing milliseconds by 86,400,000 gives whole days, truncated. From day 1
                    // to day 9 of a month gives 8 and passes, while day 1 to day 10 gives 9 and is
                    // rejected.
                    long diff = (tomilis - frommilis) / (60 * 60 * 24 * 1000);

                    // A To date before the From date gives a negative count. The same date on both
                    // gives 0 and is accepted.
                    if (diff < 0) {
                        Toast.makeText(getActivity(), "To Date : Must be greater then From Date", Toast.LENGTH_LONG).show();
                    } else if (diff > 8) {
                        Toast.makeText(getActivity(), "Date difference not allow more the less 7 day", Toast.LENGTH_LONG).show();
                    } else {

                        status = NetworkUtil.getConnectivityStatusString(getActivity());
                        if (status.equals("Not connected to Internet")) {
                            NetworkCheck.onCreateDialog(getActivity());
                        } else {
                            try {

                                // status was already found to be connected just above, so this
                                // branch always clears the old rows before the new request adds
                                // its own.
                                if (status.equals("Not connected to Internet")) {
                                    NetworkCheck.onCreateDialog(getActivity());
                                }else {
                                    adapter.clear();
                                }
                                // A new task is created each time, because an AsyncTask instance
                                // can execute only once.
                                new getAlertdata().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
            });
        }

    }

    /**
     * Attaches touch listeners to the two text fields and builds a plain date picker for each,
     * opened at today's date. onTouch relies on these dialogs, so this must run before either
     * field is touched. The pickers write dd-MM-yyyy into the text fields only, and the request
     * never reads those fields.
     */
    public void setDateTimeField() {
        edFromDate.setOnTouchListener(this);
        edToDate.setOnTouchListener(this);

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is already zero-based, as Calendar expects, so it is passed through
                // unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                edFromDate.setText(dateFormat.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                edToDate.setText(dateFormat.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == edFromDate) {
            fromDatePickerDialog.show();
        } else if (v == edToDate) {
            toDatePickerDialog.show();

        }

        // Returning true consumes every touch, so the field itself never handles it and only the
        // picker dialog opens.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each button opens the slide picker seeded with the time its own text shows. If the text
        // does not parse, the picker starts at the current time. setMaxDate(new Date()) keeps
        // either end from being set in the future.
        switch (v.getId()) {
            case R.id.btnFromDate:
                Date inputDate = new Date();
                String strFromDate = btnFromDate.getText().toString();

                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    inputDate = dateFormat.parse(strFromDate);

                } catch (ParseException e) {
                    e.printStackTrace();

                }
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(fromDateListner)
                        .setInitialDate(inputDate)
                        .setMaxDate(new Date())
                        .setTheme(1)
                        .setIndicatorColor(Color.parseColor("#41C380"))
                        .build()
                        .show();
                break;
            case R.id.btnToDate:
                Date inputDateTO = new Date();
                String strToDate = btnToDate.getText().toString();

                DateFormat dateFormatTo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    inputDateTO = dateFormatTo.parse(strToDate);

                } catch (ParseException e) {
                    e.printStackTrace();

                }
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(toDateListner)
                        .setInitialDate(inputDateTO)
                        .setMaxDate(new Date())
                        .setTheme(1)
                        .setIndicatorColor(Color.parseColor("#41C380"))
                        .build()
                        .show();
                break;
        }
    }

    /**
     * Sends the range request and renders the reply. It reads userid, the buttons, the views and
     * the progress dialog that initializevariable creates, so it is only started on the online
     * path.
     */
    public class getAlertdata extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            SocketConnection socketConnection = new SocketConnection();
            // The button texts are read on the background thread at send time and joined with
            // pipes, for example " AlertReport|7|<day> 00:00:00|<day> 14:30:00|".
            String Token = " AlertReport|" + userid + "|"+btnFromDate.getText().toString()+"|"+ btnToDate.getText().toString()+ "|";
                String response = socketConnection.EstablishConnection(Token);
                Log.e("response", response);

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading image and the progress dialog are shown here and removed first thing in
            // onPostExecute, before any parsing, so they clear even when the reply is bad.
            imgAnimation.setVisibility(View.VISIBLE);
                imgAnimation.setAnimation(anim);
                anim.start();
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Log.e("JSON",s);
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                // NODATA is a plain marker, not JSON. It shows the no-data text and leaves the
                // current rows as they are, which after Apply means an empty list.
                if (s.equals("NODATA")) {
                    txtnodata.setVisibility(View.VISIBLE);
                    return;
                }

                // Any reply other than the marker hides the no-data text before parsing begins.
                if (txtnodata.getVisibility() == View.VISIBLE) {
                    txtnodata.setVisibility(View.INVISIBLE);
                }

                JSONArray array = new JSONArray(s);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    VehicleNo = object.getString("VEHICLENO");
                    AlertDateTime = object.getString("ALERTDATE");
                    AlertType = object.getString("ALERT");
                    Location = object.getString("LOCATION");
                    Category_id = object.getString("CATEGORY");
                    // Each add is guarded on its own, so a row that fails is printed and skipped
                    // while later rows still load. A missing key instead throws JSONException in
                    // the outer block and ends the loop, keeping the rows added so far.
                    try {
                        adapter.addData(VehicleNo, AlertDateTime, AlertType, Location, Category_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
