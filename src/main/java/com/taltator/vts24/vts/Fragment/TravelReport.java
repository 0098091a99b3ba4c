/*
 * Shows a per-vehicle travel summary for the stored user over a chosen time range and opens a
 * detail screen for a tapped vehicle. onCreateView reads the connection status once; offline,
 * initializevariable shows a network dialog and hides the layout, and the views are never wired.
 * Online, two date buttons open a SlideDateTimePicker and default to today at midnight and now.
 * Apply checks the range and starts getTraveldata, which sends the user id and both button texts
 * through SocketConnection, parses the JSON array reply into TravelDetailAdapter, and keeps each
 * row's vehicle id in a parallel list. onResume runs the same load again.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.taltator.vts24.vts.Adapter.FilterAdapter;
import com.taltator.vts24.vts.Adapter.TravelDetailAdapter;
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

public class TravelReport extends Fragment implements View.OnTouchListener, View.OnClickListener {

    Animation anim;
    View rootView;
    ImageView imgAnimation;

    String userid;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    DatePickerDialog fromDatePickerDialog;
    DatePickerDialog toDatePickerDialog;
    SimpleDateFormat dateFormat;
    EditText edFromDate, edToDate;
    String spuserId;

    SimpleDateFormat mFromSimpleDateFormat, mSimpleDateFormat;

    ListView lv;
    String status;

    /**
     * Scratch values for the row being parsed in onPostExecute; they hold the last row's values
     * between parsing and adapter.addData, and nothing else reads them here.
     */
    String Company, Vehicle, Distance, Running, Idle, Stop, Inactive, Avg, Max, Alert, Vehicle_id, Vehicle_type;
    TravelDetailAdapter adapter;
    /**
     * Parallel to the adapter's rows: entry i is the VEHICLE_ID of row i, which lets a tapped list
     * position be mapped to a vehicle id.
     */
    ArrayList<Integer> arrayListVehicleID;
    Boolean isFilter = false;
    Button btnApply;

    RelativeLayout travelReportMain;
    RelativeLayout filterPanel = null;
    Animation animOpenFilter = null;
    Animation animCloseFilter = null;
    Button btnFromDate, btnToDate, btnCompany, btnVehicle, btnDone;
    ProgressBar pb_filter = null;
    ProgressBar pb_Live;

    FilterAdapter fAdpter;

    ListView lvCompany = null;
    ListView lvVehicle = null;

    /**
     * Built in onCreateView and handed to the picker in onClick, so both stay null when the
     * fragment starts offline.
     */
    SlideDateTimeListener toDateListner;
    SlideDateTimeListener fromDateListner;

    ArrayList<String> arrCompanyList;
    ArrayList<String> arrVehicleList;
    ArrayList<String> arrCompanyId;
    ArrayList<String> arrVehicleId;
    ArrayAdapter<String> arrCompany;
    ArrayAdapter<String> arrVehicle;


    ProgressDialog progressDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.travel_summary_fragment, container, false);
        // The status text from NetworkUtil decides every offline branch below, in onResume and in
        // the click handlers, by comparison with one exact string.
        this.status = NetworkUtil.getConnectivityStatusString(getActivity());

        travelReportMain = (RelativeLayout) rootView.findViewById(R.id.travelReportMain);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Travel Summary");
        // Must run before the date buttons are set below: btnFromDate and btnToDate are only
        // looked up inside initializevariable, and only in its connected branch.
        initializevariable();

        fAdpter = new FilterAdapter(getActivity());

        animOpenFilter = AnimationUtils.loadAnimation(getActivity(), R.anim.filter_open);
        animCloseFilter = AnimationUtils.loadAnimation(getActivity(), R.anim.filter_close);

        btnCompany = (Button) rootView.findViewById(R.id.btnCompany);
        btnVehicle = (Button) rootView.findViewById(R.id.btnVehicle);
        btnDone = (Button) rootView.findViewById(R.id.btnDone);
        lvVehicle = (ListView) rootView.findViewById(R.id.lvVehicle);
        lvCompany = (ListView) rootView.findViewById(R.id.lvCompany);
        arrCompanyList = new ArrayList<String>();
        arrCompanyId = new ArrayList<String>();
        arrVehicleList = new ArrayList<String>();
        arrVehicleId = new ArrayList<String>();

        // The preferences are read under this literal name; a missing "UserID" gives an empty
        // string, which would then go into the request as an empty user field.
        sharedPreferences = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
        spuserId = sharedPreferences.getString("UserID", "");
        setHasOptionsMenu(true);

        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The zeros are literal digits in this pattern, not pattern letters, so formatting any
        // moment gives that day's date with a fixed 00:00:00 time.
        mFromSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy 00:00:00");
        // Offline, initializevariable looked up none of the views used below.
        if (status.equals("Not connected to Internet")) {
            return rootView;
        }
        // Defaults the range to the start of today through the current second; Apply,
        // getTraveldata and the row tap all read these button texts rather than any stored date
        // field.
        btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
        btnToDate.setText(mSimpleDateFormat.format(new Date()));

        toDateListner = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // mTodate is written here but the request reads the button text, so the text set
                // on the next line is what actually counts.
                mTodate = mSimpleDateFormat.format(date);
                btnToDate.setText(mSimpleDateFormat.format(date));
            }

        };

        fromDateListner = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // Unlike the default above, a picked From time keeps its hour, minute and second,
                // because the full-time pattern is used.
                mFromDate = mSimpleDateFormat.format(date);
                btnFromDate.setText(mFromDate);
            }

        };

        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        return rootView;
    }


    /**
     * Must run after rootView and status are set; the listeners it registers reread status when
     * they fire, so a connection lost after start-up is still caught.
     */
    private void initializevariable() {

        // status is read in onCreateView, and again on Apply or a row tap, and compared with this
        // exact text. When offline, the report layout is hidden and none of the views below are
        // set up.
        if (status.equals("Not connected to Internet")) {
            NetworkCheck.onCreateDialog(getActivity());
            travelReportMain.setVisibility(View.INVISIBLE);
        } else {
            btnFromDate = (Button) rootView.findViewById(R.id.btnFromDate);
            btnToDate = (Button) rootView.findViewById(R.id.btnToDate);

            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setCancelable(false);

            sharedPreferences = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);

            dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

            edFromDate = (EditText) rootView.findViewById(R.id.ed_fromdate);
            edToDate = (EditText) rootView.findViewById(R.id.ed_todate);

            // Holds the same "UserID" value as spuserId; only this copy goes into the request
            // token.
            userid = sharedPreferences.getString("UserID", "");

            lv = (ListView) rootView.findViewById(R.id.travelList);
            imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimationTravelReport);
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
            imgAnimation.setAnimation(anim);


            adapter = new TravelDetailAdapter(getActivity());
            arrayListVehicleID = new ArrayList<>();
            edFromDate.setText(dateFormat.format(new Date()));
            edToDate.setText(dateFormat.format(new Date()));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    status = NetworkUtil.getConnectivityStatusString(getActivity());
                    if (status.equals("Not connected to Internet")) {
                        NetworkCheck.onCreateDialog(getActivity());
                    } else {
                        try {
                            // The replace is committed before the arguments are attached, and the
                            // Bundle carries both range texts unchanged, in dd-MM-yyyy HH:mm:ss
                            // form.
                            TravelDetail td = new TravelDetail();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, td).addToBackStack("04").commit();
                            Bundle b = new Bundle();
                            b.putString("fromdate", btnFromDate.getText().toString());
                            b.putString("todate", btnToDate.getText().toString());
                            // Works because arrayListVehicleID and the adapter are filled in the
                            // same order in onPostExecute, so the list position is also the index
                            // of that row's vehicle id.
                            b.putInt("vehicle_id", arrayListVehicleID.get(position));
                            td.setArguments(b);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            btnApply = (Button) rootView.findViewById(R.id.btnApply);
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both texts have the form dd-MM-yyyy HH:mm:ss; only the date part before the
                    // space is used, so the range check ignores the times of day.
                    String fDate = btnFromDate.getText().toString();
                    String tDate = btnToDate.getText().toString();

                    int day, month, year;
                    Calendar fromdate, todate;
                    // Splitting the date part on '-' gives day, month and year in that order; each
                    // part is parsed as an int.
                    day = Integer.parseInt(fDate.split(" ")[0].split("-")[0]);
                    month = Integer.parseInt(fDate.split(" ")[0].split("-")[1]);
                    year = Integer.parseInt(fDate.split(" ")[0].split("-")[2]);


                    // getInstance carries the current time of day, and set(year, month - 1, day)
                    // (Calendar months start at 0) keeps it. todate is a copy of fromdate, so their
                    // times match and the difference comes out in whole days.
                    fromdate = Calendar.getInstance();
                    todate = (Calendar) fromdate.clone();
                    fromdate.set(year, month - 1, day);

                    day = Integer.parseInt(tDate.split(" ")[0].split("-")[0]);
                    month = Integer.parseInt(tDate.split(" ")[0].split("-")[1]);
                    year = Integer.parseInt(tDate.split(" ")[0].split("-")[2]);

                    // Only day, month and year are replaced, so todate keeps the same time of day
                    // as fromdate.
                    todate.set(year, month - 1, day);

                    long frommilis = fromdate.getTimeInMillis();
                    long tomilis = todate.getTimeInMillis();
                    // difference in whole days
                    long diff = ((tomilis - frommilis) / (1000 * 60 * 60 * 24));

                    // A To day earlier than the From day gives a negative count and stops here
                    // without any request being made.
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
                                if (status.equals("Not connected to Internet")) {
                                    NetworkCheck.onCreateDialog(getActivity());
                                } else {
                                    // Clears the rows shown and their ids so the new response
                                    // does not append to the old list.
                                    adapter.clear();
                                    arrayListVehicleID.clear();
                                }
                                // The task reads the button texts again when it runs, so it uses
                                // the range that was just checked.
                                new getTraveldata().execute();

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
     * Sets up plain date-only dialogs for the two EditTexts; each one opens on today's date and
     * writes the chosen day back in dd-MM-yyyy form.
     */
    public void setDateTimeField() {
        edFromDate.setOnTouchListener(this);
        edToDate.setOnTouchListener(this);

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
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

    /**
     * Returning true marks every touch delivered here as handled, whichever view it came from.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == edToDate) {

        } else if (v == edToDate) {

        }
        return true;
    }

    /**
     * Each date button opens the sliding picker, starting from the date currently shown on that
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFromDate: {
                Date inputDate = new Date();
                String strFromDate = btnFromDate.getText().toString();
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    // If the text does not parse, inputDate keeps the new Date() set above, so the
                    // picker opens at the current moment.
                    inputDate = dateFormat.parse(strFromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // setMaxDate(new Date()) stops either end of the range from being set after the
                // moment the picker opens.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(fromDateListner)
                        .setInitialDate(inputDate)

                        .setMaxDate(new Date())
                        .setTheme(1)
                        .setIndicatorColor(Color.parseColor("#41C380"))
                        .build()
                        .show();
                break; }


            case R.id.btnToDate: {
                Date inputDateTO = new Date();
                String strToDate = btnToDate.getText().toString();
                DateFormat dateFormatTo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    // Same fallback as for the From button: on a ParseException the picker starts
                    // at the current moment.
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
                break; }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // status here is the latest value, which a row tap or Apply may have updated since
        // onCreateView; offline, the adapter and id list were never created.
        if (status.equals("Not connected to Internet")) {
            return;
        }
        // Loads the report each time the fragment resumes, including the first display and the
        // return from TravelDetail, in place of the rows and ids already shown.
        adapter.clear();
        arrayListVehicleID.clear();
        new getTraveldata().execute();
    }

    private float lastTranslate = 0.0f;
    private String mTodate = "", mFromDate = "";

    /**
     * Runs one request per execute: it shows the loading image and dialog first, does the socket
     * call off the main thread, then parses and hides both.
     */
    public class getTraveldata extends AsyncTask<String , String , String>
    {
        @Override
        protected String doInBackground(String... params) {
            SocketConnection socketConnection = new SocketConnection();
            // The request is a single pipe-separated line: a fixed command word, the user id, then
            // the From and To button texts, with a trailing pipe.
            String token = "TravelSummary|"+userid+"|"+btnFromDate.getText().toString()+"|"+btnToDate.getText().toString()+"|";
            // The reply string is returned as-is; onPostExecute expects it to be a JSON array of
            // per-vehicle summary objects.
            String response = socketConnection.EstablishConnection(token);
            Log.e("response Travel", response);
            return response;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.start();
            // The dialog was made non-cancelable in initializevariable, so it stays up until
            // onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog and loading image are cleared before parsing, so they go away even when
            // the reply is not valid JSON.
            progressDialog.dismiss();
            Log.e("JSON Result",result);
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                // Each array element becomes one list row; a reply that is not a JSON array, or an
                // element without one of the keys read below, raises a JSONException and ends
                // parsing there.
                JSONArray travelArray = new JSONArray(result);
                for (int i = 0; i < travelArray.length(); i++) {
                    JSONObject obj = travelArray.getJSONObject(i);
                    Company = obj.getString("COMPANY");
                    Vehicle = obj.getString("VEHICLE_NUMBER");
                    Distance = obj.getString("RUNNINGDISTANCE");
                    Running =  obj.getString("RUNNINGTIME");
                    Idle =  obj.getString("IDLETIME");
                    Stop =  obj.getString("STOPTIME");
                    Inactive =  obj.getString("INACTIVETIME");
                    Avg =  obj.getString("AVGSPEED");
                    Max =  obj.getString("MAXSPEED");
                    Alert =  obj.getString("ALERT");
                    Vehicle_id = obj.getString("VEHICLE_ID");
                    Vehicle_type = obj.getString("VEHICLETYPE");
                    // The id is added before the row so both lists grow together; a VEHICLE_ID
                    // that is not an integer throws NumberFormatException, which the catch below
                    // does not cover.
                    arrayListVehicleID.add(Integer.parseInt(Vehicle_id));
                    lv.setAdapter(adapter);
                    // VEHICLE_ID is stored only in arrayListVehicleID and not given to the
                    // adapter, which gets the other eleven values.
                    adapter.addData(Company,Vehicle,Distance,Running,Idle,Stop,Inactive,Avg,Max,Alert,Vehicle_type);
                }
            } catch (JSONException e) {
                // Rows added before the failing element stay in the list; the error is only
                // printed.
                e.printStackTrace();
            }

        }
    }

}
