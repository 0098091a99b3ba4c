/*
 * Lets the user pick a from and to date-time and lists one stoppage summary row per vehicle for
 * that range. The two date buttons open a SlideDateTimePicker seeded with their current text, and
 * the picked value is written back to the button as dd-MM-yyyy HH:mm:ss. Apply rejects a reversed
 * range or one over 8 days, then clears the list and starts getStopdata. That task sends a
 * StoppageSummary request with the stored user id and both button texts over SocketConnection, and
 * appends one adapter row per JSON element. Vehicle ids kept in step with the rows let a row tap
 * open StopDetail for that vehicle and the same range.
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.taltator.vts24.vts.Adapter.StopReportAdapter;
import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopReport extends Fragment implements View.OnTouchListener, View.OnClickListener {

    View rootView;
    SharedPreferences sharedPreferences;
    EditText edFromDate, edToDate;
    Button btnApply;
    ProgressDialog progressDialog;
    /**
     * Vehicle ids in the same order as the adapter rows, so one list position indexes both. Filled
     * in onPostExecute and always cleared together with the adapter.
     */
    ArrayList<Integer> arrayListVehicleID;
    SimpleDateFormat dateFormat;


    /**
     * userid comes from shared preferences, as an empty string when absent, and goes into the
     * request token. internetStatus holds the last connectivity string checked.
     */
    String userid, internetStatus;

    ListView lv_stopreport;
    StopReportAdapter adapter;
    Animation anim;
    ImageView imgAnimation;

    /**
     * Date, Time Picker
     **/
    SlideDateTimeListener fromDateListner;
    SlideDateTimeListener toDateListner;
    Button btnFromDate, btnToDate;

    /**
     * mSimpleDateFormat gives the full date-time used for the to-button and for every picked
     * value. mFromSimpleDateFormat prints the date followed by a literal 00:00:00, since digits
     * and ':' are not pattern letters, so the from-button starts at midnight today.
     */
    SimpleDateFormat mSimpleDateFormat;
    SimpleDateFormat mFromSimpleDateFormat;

    /**
     * Overwritten for each JSON element in onPostExecute before the values are passed to the
     * adapter.
     */
    String Company, Vehicle, Distance, Running, Idle, Stop, Avg, Max, Alert, TotalStop, Vehicle_id, INACTIVETIME, Vehicle_type;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stop_report_fragment, container, false);
        // Read when the view is created, and again on Apply or a row tap.
        internetStatus = NetworkUtil.getConnectivityStatusString(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Stoppage Summary");

        initializevariable();

        // Initial range: today from 00:00:00 up to the current time.
        btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
        btnToDate.setText(mSimpleDateFormat.format(new Date()));

        toDateListner = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // mTodate and mFromDate keep the last picked value, but the request and the Apply
                // check read the button text instead.
                mTodate = mSimpleDateFormat.format(date);
                btnToDate.setText(mSimpleDateFormat.format(date));
            }

        };
        fromDateListner = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                // Uses the full date-time pattern, so a picked from-time replaces the initial
                // 00:00:00.
                mFromDate = mSimpleDateFormat.format(date);
                btnFromDate.setText(mFromDate);
            }

        };
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);

        return rootView;
    }

    private void initializevariable() {

        // Not cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.setCancelable(false);


        /**
         * Date, Time Picker
         */

        btnFromDate = (Button) rootView.findViewById(R.id.btnFromDate);
        btnToDate = (Button) rootView.findViewById(R.id.btnToDate);

        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        mFromSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy 00:00:00");


        imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
        imgAnimation.setAnimation(anim);


        // Preference file from which UserID is read below.
        sharedPreferences = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);

        /**
         * variable initialization for stopreport
         */

        edFromDate = (EditText) rootView.findViewById(R.id.ed_fromdate);
        edToDate = (EditText) rootView.findViewById(R.id.ed_todate);

        userid = sharedPreferences.getString("UserID", "");
        lv_stopreport = (ListView) rootView.findViewById(R.id.lv_Stopreportlist);
        adapter = new StopReportAdapter(getActivity());
        arrayListVehicleID = new ArrayList<>();


        /**
         * Set date in Edittext
         */
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        edFromDate.setText(dateFormat.format(new Date()));
        edToDate.setText(dateFormat.format(new Date()));


        //Click Listener
        btnApply = (Button) rootView.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        lv_stopreport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Connectivity is compared by its exact status string; with no connection only the
                // dialog is shown.
                internetStatus = NetworkUtil.getConnectivityStatusString(getActivity());
                if (internetStatus.equals("Not connected to Internet")) {
                    NetworkCheck.onCreateDialog(getActivity());
                } else {
                    try {

                        StopDetail stopdetail = new StopDetail();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // commit only schedules the transaction, so the arguments set below are in
                        // place before StopDetail builds its view and reads them.
                        fm.beginTransaction().replace(R.id.frame_container, stopdetail).addToBackStack("04").commit();

                        Bundle b = new Bundle();
                        // The detail request reuses this summary's button texts, so it covers the
                        // same range.
                        b.putString("fromdate", btnFromDate.getText().toString());
                        b.putString("todate", btnToDate.getText().toString());
                        // The position maps to that row's vehicle id because ids and rows are
                        // added in the same order.
                        b.putInt("vehicle_id", arrayListVehicleID.get(position));


                         /* Set Fragment Argument*/
                        stopdetail.setArguments(b);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    /**
     * DatePicker Dialog
     * Datepicker for FromDate and Todate
     */

    DatePickerDialog fromDatePickerDialog;
    DatePickerDialog toDatePickerDialog;

    /**
     * Attaches this fragment's touch listener to the edit fields and builds one DatePickerDialog
     * per field, both starting at today. Each dialog writes the chosen day into its field as
     * dd-MM-yyyy.
     */
    public void setDateTimeField() {

        edFromDate.setOnTouchListener(this);
        edToDate.setOnTouchListener(this);

        Calendar newCalendar = Calendar.getInstance();

        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current instant and replaces only year, month and day; the
                // day-only format then drops the time.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                edFromDate.setText(dateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                edToDate.setText(dateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch on the views it is attached to, so their own touch handling does
        // not run.
        return true;
    }


    /**
     * Last values picked in the date-time pickers, set by the listeners created in onCreateView.
     */
    private String mTodate = "";
    private String mFromDate = "";

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            /***
             * Date, Time Picker
             */
            case R.id.btnFromDate: {
                // Falls back to the current time when the button text does not parse.
                Date inputDate = new Date();
                String strFromDate = btnFromDate.getText().toString();

                DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    inputDate = format.parse(strFromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // The picker opens at the button's current value and reports through
                // fromDateListner, which rewrites the button text.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(fromDateListner)
                        .setInitialDate(inputDate)
                        .setTheme(1)
                        .setIndicatorColor(Color.parseColor("#41C380"))
                        .build()
                        .show();
            }
            break;

            case R.id.btnToDate: {
                Date inputDateTO = new Date();
                String strToDate = btnToDate.getText().toString();

                DateFormat inputFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    inputDateTO = inputFormat1.parse(strToDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Same as the from-button, but reporting through toDateListner.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(toDateListner)
                        .setInitialDate(inputDateTO)
                        .setTheme(1)
                        .setIndicatorColor(Color.parseColor("#41C380"))
                        .build()
                        .show();


            }
            break;


            case R.id.btnApply:

                String fDate = btnFromDate.getText().toString();
                String tDate = btnToDate.getText().toString();

                /* day difference between the selected from and to dates */
                int day =  Integer.parseInt(fDate.split(" ")[0].split("-")[0]);
                int month = Integer.parseInt(fDate.split(" ")[0].split("-")[1]);
                int year = Integer.parseInt(fDate.split(" ")[0].split("-")[2]);
                Calendar fromdate = Calendar.getInstance();
                // Cloned from the same instant, so after only the dates are set, the shared time
                // of day cancels out of the difference.
                Calendar todate = (Calendar) fromdate.clone();

                // Calendar months are zero-based, hence month - 1.
                fromdate.set(year, month - 1, day);

                day = Integer.parseInt(tDate.split(" ")[0].split("-")[0]);
                month = Integer.parseInt(tDate.split(" ")[0].split("-")[1]);
                year = Integer.parseInt(tDate.split(" ")[0].split("-")[2]);

                todate.set(year, month - 1, day);

                long frommilis = fromdate.getTimeInMillis();
                long tomilis = todate.getTimeInMillis();
                 // Integer division by one day in milliseconds. For example, day 1 to day 9 of the
                 // same month gives 8 and is accepted, while day 10 gives 9 and is rejected, as is
                 // any to-date before the from-date.
                 long diff = (tomilis - frommilis ) / 86400000L;

                if(diff < 0 ) {

                    Toast.makeText(getActivity(), "To Date : Must be greater then From Date", Toast.LENGTH_LONG).show();

                } else if(diff > 8 ) {
                    Toast.makeText(getActivity(), "Date difference not allow more the less 7 day", Toast.LENGTH_LONG).show();
                } else {

                    internetStatus = NetworkUtil.getConnectivityStatusString(getActivity());
                    if (internetStatus.equals("Not connected to Internet")) {
                        NetworkCheck.onCreateDialog(getActivity());
                    } else {
                        try {
                            if (internetStatus.equals("Not connected to Internet")) {
                                NetworkCheck.onCreateDialog(getActivity());
                            } else {
                                // Cleared together so list positions and ids stay aligned for the
                                // new rows.
                                adapter.clear();
                                arrayListVehicleID.clear();
                            }
                            // asynctask to call server request
                            new getStopdata().execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a new request each time the fragment resumes, using whatever the date buttons
        // currently show, in place of the rows and ids already shown.
        adapter.clear();
        arrayListVehicleID.clear();
        new getStopdata().execute();
    }


    public class getStopdata extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request, so the animation and dialog cover the
            // whole wait.
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.start();
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;
            SocketConnection socketConnection = new SocketConnection();
            // Pipe-separated request: the command, the user id, and the from and to date-time
            // texts, with a trailing '|'.
            String token = "StoppageSummary" + "|" + userid+ "|" + btnFromDate.getText().toString() + "|" + btnToDate.getText().toString()+"|";
            response = socketConnection.EstablishConnection(token);

            Log.e("response Stop", response);
            return response;


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog and animation are cleared before parsing, whatever the reply holds.
            progressDialog.dismiss();
            Log.e("JSON Result", s);
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                // One adapter row per JSON element. On a JSONException, rows added before the
                // failing element stay in the list.
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Company = jsonObject.getString("COMPANY");
                    Vehicle = jsonObject.getString("VEHICLE_NUMBER");
                    Distance = jsonObject.getString("RUNNINGDISTANCE");
                    Running = jsonObject.getString("RUNNINGTIME");
                    Idle = jsonObject.getString("IDLETIME");
                    Stop = jsonObject.getString("STOPTIME");
                    Avg = jsonObject.getString("AVGSPEED");
                    Max = jsonObject.getString("MAXSPEED");
                    Alert = jsonObject.getString("ALERT");
                    TotalStop = jsonObject.getString("TOTALSTOP");
                    Vehicle_id = jsonObject.getString("VEHICLE_ID");
                    INACTIVETIME = jsonObject.getString("INACTIVETIME");
                    Vehicle_type = jsonObject.getString("VEHICLETYPE");

                    // Added just before the row, so index i of the id list matches adapter row i.
                    // VEHICLE_ID must be an integer string.
                    arrayListVehicleID.add(Integer.parseInt(Vehicle_id));
                    lv_stopreport.setAdapter(adapter);
                    // Rows are appended, not replaced. Apply and onResume clear the adapter and the
                    // id list beforehand.
                    adapter.addData(Company, Vehicle, Distance, Running, Idle, Stop, Avg, Max, Alert, TotalStop, INACTIVETIME, Vehicle_type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
