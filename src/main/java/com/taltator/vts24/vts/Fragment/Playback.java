/*
 * Shows one vehicle's recorded route for a chosen date range on a map and replays it by moving a
 * vehicle marker along it. A load is started by the first resume, by the route button, or by the
 * first touch on play after a date is picked. Each load runs getPlaybackTask, which sends the
 * vehicle id and both dates over a SocketConnection, parses the reply into the route lists and
 * draws flags and a polyline. Play starts a Timer whose ticks step a marker through latlng on the
 * UI thread, at a rate set by the seek bar. The route lists, the step index iTemp, the isNew and
 * bPlayAgain flags and the "play"/"pause" tag on imgPlay are shared by these paths.
 */
package com.taltator.vts24.vts.Fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.PolylineOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class Playback extends Fragment implements View.OnClickListener, GoogleMap.OnMapClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Map from the extensions library; set by initilizeMap and used by the spinner, the timer
     * ticks and the task's drawing.
     */
    GoogleMap googleMap;
    MarkerOptions marker = null;
    ViewGroup root;
    ImageView imgPlay, imgParking, imgPlaybackAnimation, imgFromdate, imgTodate;
    RelativeLayout rLoyoutTolltip;
    SeekBar seekBar;
    TextView txtTodate, txtFromdate,txtSpeedX;
    /*Tooltip Value assign*/
    TextView ttVehcleNO, ttParking, ttAvgSpeed, ttDepTime, ttArrTime, ttDistance, ttDuration, ttLocation, ttAlert;
    String status;
    ImageView imgRoute;
    int vehicle_id;
    Animation anim;

    Animation animOpenTolltip = null;
    Animation animCloseTooltip = null;

    Timer timerAddMarker = null;
    TimerTask doAsynchronousTask = null;
    Marker markerVehicle;

    /**
     * Every route point in the order it is replayed; the timer uses it as the source for the
     * vehicle position and onPostExecute refills it on each load.
     */
    List<LatLng> latlng = null;
    /**
     * Points where the replayed vehicle gets the stopped icon: every point of the first segment
     * plus the last point of each later segment.
     */
    List<LatLng> latlngStop = null;

    /**
     * Index into latlng of the next point the timer will show; reset to 0 by a new load or by play
     * after a finished run.
     */
    int iTemp = 0;

    /**
     * LATLON string of the last object in the reply; its first latitude being 0 means no route
     * data.
     */
    String LatLon = null;

    ArrayList<String> alDateTime = null;
    ArrayList<String> alSpeed = null;

    Boolean bTooltipData = true;
    Boolean bTodayDateFlag = false;
    /**
     * Set when a run reaches the last point, so the next play restarts from the first point;
     * cleared by pause and by a speed change.
     */
    Boolean bPlayAgain = false;

    int progress = 1;

    /**
     * True when the shown route does not match the picked dates; the next resume or play touch
     * loads it and clears the flag so the load runs once.
     */
    Boolean isNew = true;

    //Calendar declaration
    Calendar newCalendar;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;

    //Map type declaration
    Spinner spinnerMap = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // status is read once here; the later connectivity checks in onClick and onTouch reuse
        // this same string.
        root = (ViewGroup) inflater.inflate(R.layout.playback, container, false);
        status = NetworkUtil.getConnectivityStatusString(getActivity());
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Playback");
        if (status.equals("Not connected to Internet")) {
            NetworkCheck.onCreateDialog(getActivity());
        }
        spinnerMap = (Spinner) root.findViewById(R.id.spinnerMapType);
        // Assign value into Spinner
        List<String> listMapType = new ArrayList<>();
        // The order of these entries must match the position checks in onItemSelected, 0 to 3.
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");
        ArrayAdapter<String> adapterMaptype = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listMapType);
        adapterMaptype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMap.setAdapter(adapterMaptype);

        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each position switches the map type only once the map exists, since a selection
                // can fire before the map is ready.
                if (position == 0) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else if (position == 1) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                } else if (position == 2) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                } else if (position == 3) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rLoyoutTolltip = (RelativeLayout) root.findViewById(R.id.rLoyoutTolltip);
        imgRoute = (ImageView) root.findViewById(R.id.imgRoute);
        imgPlay = (ImageView) root.findViewById(R.id.imgPlay);
        txtFromdate = (TextView) root.findViewById(R.id.txtFromdate);
        txtTodate = (TextView) root.findViewById(R.id.txtTodate);
        imgParking = (ImageView) root.findViewById(R.id.imgParking);
        ttVehcleNO = (TextView) root.findViewById(R.id.ttVehcleNO);
        ttParking = (TextView) root.findViewById(R.id.ttParking);
        ttAvgSpeed = (TextView) root.findViewById(R.id.ttSpeed);
        ttArrTime = (TextView) root.findViewById(R.id.ttArrTime);
        ttDepTime = (TextView) root.findViewById(R.id.ttDepTime);
        ttAlert = (TextView) root.findViewById(R.id.ttAlert);
        ttDistance = (TextView) root.findViewById(R.id.ttDistance);
        ttDuration = (TextView) root.findViewById(R.id.ttDuration);
        ttLocation = (TextView) root.findViewById(R.id.ttLocation);
        seekBar=(SeekBar)root.findViewById(R.id.speed);
        txtSpeedX=(TextView)root.findViewById(R.id.txtSpeedX);
        imgFromdate = (ImageView) root.findViewById(R.id.imgFromdate);
        imgTodate = (ImageView) root.findViewById(R.id.imgTodate);
        imgPlaybackAnimation = (ImageView) root.findViewById(R.id.imgPlaybackAnimation);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        latlng = new ArrayList<>();
        alDateTime = new ArrayList<>();
        alSpeed = new ArrayList<>();
        latlngStop = new ArrayList<>();
        //Set onclick event
        txtFromdate.setOnClickListener(this);
        txtTodate.setOnClickListener(this);
        imgPlay.setOnTouchListener(this);
        imgRoute.setOnClickListener(this);
        imgFromdate.setOnClickListener(this);
        imgTodate.setOnClickListener(this);


        newCalendar = Calendar.getInstance();
        // Both pickers write dates in the dd-MM-yyyy form that onClick and the request token parse
        // by splitting on "-".
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        long date = System.currentTimeMillis();
        // Format the date
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = sdf.format(date);
        // Both dates default to today, so the first load covers the current day.
        txtFromdate.setText(dateString);
        txtTodate.setText(dateString);

        Bundle bundle = this.getArguments();
        // Without arguments the id falls back to 0.
        vehicle_id = bundle != null ? bundle.getInt("vehicle_id") : 0;
        initilizeMap();
        animOpenTolltip = AnimationUtils.loadAnimation(getActivity(), R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(getActivity(), R.anim.tool_tip_close);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
        imgPlaybackAnimation.setAnimation(anim);
        googleMap.setOnMapClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Starts at 5 steps per second, so the label reads "5x" and the first run ticks every 200
        // ms.
        seekBar.setProgress(5);
        txtSpeedX.setText(seekBar.getProgress()+"x");

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after the view is built, or one after a date was picked, triggers
        // a load.
        if (isNew) {
            try {
                isNew = false;
                new getPlaybackTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The play timer moves the vehicle on this view's map, so it stops with the view.
        if (timerAddMarker != null) {
            timerAddMarker.cancel();
        }
    }

    private void initilizeMap() {
        try {
            Log.d("LiveTrackingFragment", "initilizeMap");
            // Clearing the field first means the map is always fetched again from the child
            // fragment.
            googleMap = null;
            if (googleMap == null) {
                Log.d("LiveTrackingFragment", "initilizeMap");

                SupportMapFragment sf = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                // The map is taken from the child SupportMapFragment in the layout; any exception
                // is logged and the map stays null.
                googleMap = sf.getExtendedMap();
                googleMap.setTrafficEnabled(true);
                googleMap.setIndoorEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception -initilizeMap", "" + e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgFromdate: {
                String dt = txtFromdate.getText().toString();
                // The picker opens on the shown date: the text splits into day [0], month [1] and
                // year [2], and month 3 becomes index 2 since DatePickerDialog counts months from
                // 0.
                fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        txtFromdate.setText(dateFormatter.format(newDate.getTime()));
                    }
                }, Integer.parseInt(dt.split("-")[2]), Integer.parseInt(dt.split("-")[1])-1, Integer.parseInt(dt.split("-")[0]));
                fromDatePickerDialog.show();
                // isNew is set as soon as the dialog opens, so the next play touch reloads even if
                // the dialog is dismissed without a change.
                isNew = true;
                break;
            }
            case R.id.imgTodate: {
                String dt = txtTodate.getText().toString();
                toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        txtTodate.setText(dateFormatter.format(newDate.getTime()));
                    }
                }, Integer.parseInt(dt.split("-")[2]), Integer.parseInt(dt.split("-")[1])-1, Integer.parseInt(dt.split("-")[0]));
                toDatePickerDialog.show();
                isNew = true;
                break;
            }
            case R.id.imgRoute: {
                String fDate = txtFromdate.getText().toString();
                String tDate = txtTodate.getText().toString();
                int day = Integer.parseInt(fDate.split("-")[0]);
                int month = Integer.parseInt(fDate.split("-")[1]);
                int year = Integer.parseInt(fDate.split("-")[2]);

                final Calendar fromdate = Calendar.getInstance();
                // The clone is taken before either date is set, so both calendars keep the same
                // time of day and the difference below is a whole number of days.
                final Calendar todate = (Calendar) fromdate.clone();
                fromdate.set(year, month - 1, day);
                day = Integer.parseInt(tDate.split("-")[0]);
                month = Integer.parseInt(tDate.split("-")[1]);
                year = Integer.parseInt(tDate.split("-")[2]);
                todate.set(year, month - 1, day);

                long frommilis = fromdate.getTimeInMillis();
                long tomilis = todate.getTimeInMillis();
                // Millisecond difference divided by one day; from day 1 to day 9 gives 8 and is
                // rejected, while 0 to 7 days is accepted.
                long diff = (tomilis - frommilis) / (24 * 60 * 60 * 1000);
                if (diff < 0) {
                    Toast.makeText(getActivity(), "To Date : Must be greater then From Date", Toast.LENGTH_LONG).show();
                } else if(diff > 7) {
                    Toast.makeText(getActivity(), "Date difference not allow more the less 7 day", Toast.LENGTH_LONG).show();
                } else {
                    // Route loads the picked range; clearing isNew keeps the next touch on play
                    // from loading it again.
                    isNew = false;
                    if (status.equals("Not connected to Internet")) {
                        NetworkCheck.onCreateDialog(getActivity());
                    } else {
                        try {
                            if (status.equals("Not connected to Internet")) {
                                Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                                NetworkCheck.onCreateDialog(getActivity());
                            } else {
                                new getPlaybackTask().execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (rLoyoutTolltip.getVisibility() == View.VISIBLE) {
            rLoyoutTolltip.setAnimation(animCloseTooltip);
            rLoyoutTolltip.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The load is started on the first event of a touch and isNew is cleared, so the matching
        // ACTION_UP does not start a second load; playback can begin before the reply arrives, and
        // the ticks then find an empty list.
        if (isNew) {
            try {
                isNew = false;
                if (status.equals("Not connected to Internet")) {
                    Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                    NetworkCheck.onCreateDialog(getActivity());
                } else {
                    new getPlaybackTask().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Press only refreshes the image for the current tag; state changes happen on
                // release.
                if (imgPlay.getTag().equals("play")) {
                    imgPlay.setImageResource(R.mipmap.play);
                } else if (imgPlay.getTag().equals("pause")) {
                    imgPlay.setImageResource(R.mipmap.pause);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tag, not the image, records whether the button currently means play or
                // pause.
                if (imgPlay.getTag().equals("play")) {
                    imgPlay.setImageResource(R.mipmap.pause);
                    imgPlay.setTag("pause");
                    try {
                        // A run that reached the last point starts again from the beginning, as does
                        // a newly loaded route. Otherwise a pause leaves iTemp where it was, so play
                        // resumes from the same point.
                        if (bPlayAgain) {
                            iTemp = 0;
                        }
                        timerAddMarker = new Timer();
                        // Created on the UI thread, so each timer tick, which runs on the Timer's
                        // own thread, is posted back to the UI thread where map calls are made.
                        final Handler handlerTimerTask = new Handler();
                        doAsynchronousTask = new TimerTask() {
                            @Override
                            public void run() {
                                handlerTimerTask.post(new Runnable() {
                                    public void run() {
                                        // Move the vehicle marker one point further along the route
                                        if (iTemp <= latlng.size() - 1) {
                                            if (markerVehicle != null) {
                                                markerVehicle.remove();
                                            }

                                            // A point in latlngStop gets the stopped icon, any
                                            // other the running icon.
                                            if (latlngStop.contains(latlng.get(iTemp))) {
                                                markerVehicle = googleMap.addMarker(new MarkerOptions()
                                                        .position(latlng.get(iTemp))
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_stop)));
                                            } else {
                                                markerVehicle = googleMap.addMarker(new MarkerOptions()
                                                        .position(latlng.get(iTemp))
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_running)));
                                            }

                                            // Only the target moves; the current zoom is kept.
                                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng.get(iTemp), googleMap.getCameraPosition().zoom));

                                            // At the last point the timer stops itself, bPlayAgain
                                            // is set and the button goes back to play, so the next
                                            // press restarts from the first point.
                                            if (iTemp == latlng.size() - 1) {
                                                timerAddMarker.cancel();
                                                timerAddMarker.purge();
                                                doAsynchronousTask.cancel();
                                                bPlayAgain = true;
                                                imgPlay.setTag("play");
                                                imgPlay.setImageResource(R.mipmap.play);
                                                if (bTodayDateFlag) {
                                                    markerVehicle.remove();
                                                }
                                            }

                                            iTemp += 1;
                                        }
                                    }
                                });
                            }
                        };
                        // Progress 0 would divide by zero in the period below, so it is raised to
                        // 1 first.
                        if(seekBar.getProgress() == 0) {
                            seekBar.setProgress(1);
                        }
                        // First step after one second, then one step every 1000 / progress ms; at
                        // 3x the period is 333 ms.
                        timerAddMarker.scheduleAtFixedRate(doAsynchronousTask, 1000, 1000 / seekBar.getProgress());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Timer Calling Exception", "" + e.getMessage());
                    }
                } else if (imgPlay.getTag().equals("pause")) {
                    imgPlay.setImageResource(R.mipmap.play);
                    imgPlay.setTag("play");
                    bPlayAgain = false;
                    timerAddMarker.cancel();
                    timerAddMarker.purge();
                    doAsynchronousTask.cancel();
                }
                break;
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The label is updated only when the drag ends, not on each progress change.
        txtSpeedX.setText(seekBar.getProgress()+"x");
        // The period is fixed when the timer is scheduled, so a running replay is paused and must
        // be started again to use the new speed; it resumes at the same point.
        if (imgPlay.getTag().equals("pause")) {
            imgPlay.setImageResource(R.mipmap.play);
            imgPlay.setTag("play");
            bPlayAgain = false;
            timerAddMarker.cancel();
            timerAddMarker.purge();
            doAsynchronousTask.cancel();
        }
    }

    /**
     * Fetches and draws one route for the current vehicle and the dates shown in the two text
     * fields.
     */
    public class getPlaybackTask extends AsyncTask<String, Integer, String> {
        String response;
        /**
         * Built with the task, so a new dialog exists for each execution.
         */
        ProgressDialog pd = new CustomProgressDialog(getActivity());

        @Override
        protected String doInBackground(String... params) {
            SocketConnection connection = new SocketConnection();
            String fromdate = txtFromdate.getText().toString();
            String todate = txtTodate.getText().toString();

            // Request is "Playback|id|from|to|" with both dates as dd-MM-yyyy text.
            String token = "Playback|" + vehicle_id + "|" + fromdate + "|" + todate + "|";
            try {
                response = connection.EstablishConnection(token);
                Log.d("error", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the connection throws, response stays null and that is what onPostExecute
            // receives.
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgPlaybackAnimation.setVisibility(View.VISIBLE);
            anim.start();
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("playback", result);
            imgPlaybackAnimation.clearAnimation();
            imgPlaybackAnimation.setVisibility(View.GONE);
            pd.dismiss();

            // Removes the markers, polyline and route points of the previous request before
            // drawing, and plays the new route from its first point.
            googleMap.clear();
            latlng.clear();
            latlngStop.clear();
            iTemp = 0;
            PolylineOptions polyOption = new PolylineOptions();
            LatLngBounds.Builder build = new LatLngBounds.Builder();

            LatLon = null;
            String Parkingtime = null, Arrival = null, Departure = null, Vehicleno = null, Duration = null, Distance = null, Speed = null, Alert = null, Location=null;
            try {
                JSONArray array = new JSONArray(result);
                // Each object overwrites the same variables, so only the last object's fields are
                // used below.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    LatLon = object.getString("LATLON");
                    Location=object.getString("LOCATION");
                    Parkingtime = object.getString("PARKINGTIME");
                    Arrival = object.getString("ARRIVAL");
                    Departure = object.getString("DEPARTURE");
                    Vehicleno = object.getString("VEHICLENO");
                    Duration = object.getString("DURATION");
                    Distance = object.getString("DISTANCE");
                    Speed = object.getString("SPEED");
                    Alert=object.getString("NOOFALERT");
                    Log.d("LatLon", LatLon);
                }

                // Only the first latitude is checked; a 0 means the server has no points and a
                // toast is shown instead of drawing.
                if (Double.parseDouble(LatLon.split(",")[0]) != 0) {
                    // Segments are separated by '>', points within a segment by '@'
                    String[] sAllLatLonArr = LatLon.split(">");
                    String[] sAllLocation=Location.split(">");
                    Log.d("Length sAllLatLonArr", "" + sAllLatLonArr.length);
                    for (int j = 0; j < sAllLatLonArr.length; j++) {
                        String[] sTempLatLonArr = sAllLatLonArr[j].split("@");
                        // Location is split the same way as LATLON and indexed per point, while
                        // the other fields below are split on "@" and indexed per segment j.
                        String[] sTempLocation = sAllLocation[j].split("@");
                        String[] sTempParking = Parkingtime.split("@");
                        String[] sTempArrival = Arrival.split("@");
                        String[] sTempDeparture = Departure.split("@");
                        String[] sTempDuration = Duration.split("@");
                        String[] sTempDistance = Distance.split("@");
                        String[] sTempSpeed = Speed.split("@");
                        Double Lat = null;
                        Double Lon = null;

                        Log.d("0st", sAllLatLonArr[j] + "");
                        Log.d("Length sTempLatLonArr", "" + sTempLatLonArr.length);
                        for (int i = 0; i < sTempLatLonArr.length; i++) {
                            Log.d("1st", j + "" + sTempLatLonArr[i] + "");
                            latlng.add(new LatLng(Double.parseDouble(sTempLatLonArr[i].split(",")[0]), Double.parseDouble(sTempLatLonArr[i].split(",")[1])));
                            build.include(new LatLng(Double.parseDouble(sTempLatLonArr[i].split(",")[0]), Double.parseDouble(sTempLatLonArr[i].split(",")[1])));
                            // Every point of the first segment becomes a stop point and gets its
                            // own green flag, tagged "First" in its data.
                            if (j == 0) {
                                latlngStop.add(new LatLng(Double.parseDouble(sTempLatLonArr[i].split(",")[0]), Double.parseDouble(sTempLatLonArr[i].split(",")[1])));
                                // Marker data is tag|vehicle
                                // no|parking|arrival|departure|duration|distance|speed|alerts|location,
                                // read back by split index in the click listener.
                                marker = new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(sTempLatLonArr[i].split(",")[0]), Double.parseDouble(sTempLatLonArr[i].split(",")[1])))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.flag_green))
                                        .data("First" + "|" + Vehicleno + "|" + sTempParking[j] + "|" + sTempArrival[j] + "|" + sTempDeparture[j] + "|" + sTempDuration[j] + "|" + sTempDistance[j] + "|" + sTempSpeed[j] + "|" + Alert+"|"+sTempLocation[i]);
                                googleMap.addMarker(marker);
                            } else if (j == sAllLatLonArr.length - 1) {

                                // In the last segment the options are rebuilt at each point, so
                                // only the finish flag for its final point is kept for adding.
                                marker = new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(sTempLatLonArr[i].split(",")[0]), Double.parseDouble(sTempLatLonArr[i].split(",")[1])))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.flag_finish))
                                        .data("Last" + "|" + Vehicleno + "|" + sTempParking[j] + "|" + sTempArrival[j] + "|" + sTempDeparture[j] + "|" + sTempDuration[j] + "|" + sTempDistance[j] + "|" + sTempSpeed[j] + "|"+ Alert+"|"+sTempLocation[i]);
                                Lat = Double.parseDouble(sTempLatLonArr[i].split(",")[0]);
                                Lon = Double.parseDouble(sTempLatLonArr[i].split(",")[1]);
                            } else {
                                Lat = Double.parseDouble(sTempLatLonArr[i].split(",")[0]);
                                Lon = Double.parseDouble(sTempLatLonArr[i].split(",")[1]);
                                // Middle segments use a stop icon found by name, so segment 2
                                // needs a mipmap named "red2"; the tag is the segment number.
                                int iStopImageId = getResources().getIdentifier("red" + j, "mipmap", getActivity().getPackageName());
                                marker = new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(sTempLatLonArr[i].split(",")[0]), Double.parseDouble(sTempLatLonArr[i].split(",")[1])))
                                        .icon(BitmapDescriptorFactory.fromResource(iStopImageId))
                                        .data(j + "|" + Vehicleno + "|" + sTempParking[j] + "|" + sTempArrival[j] + "|" + sTempDeparture[j] + "|" + sTempDuration[j] + "|" + sTempDistance[j] + "|" + sTempSpeed[j] + "|"+Alert+"|"+sTempLocation[i]);
                            }
                        }
                        // Lat and Lon end as the segment's last point; for the first segment they
                        // stay null, the add throws and the catch moves on without a stop point.
                        try {
                            latlngStop.add(new LatLng(Lat, Lon));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Adds the marker last built in the loop, which for later segments is the
                        // one at their final point.
                        googleMap.addMarker(marker);
                    }

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // The moving vehicle marker carries no data, so it opens no tooltip.
                            if (marker.getData() == null) {
                                return false;
                            }
                            rLoyoutTolltip.setVisibility(View.VISIBLE);
                            // The data is split on "\\|" because split takes a regular expression
                            // and a bare "|" would match empty strings.
                            ttVehcleNO.setText(marker.getData().toString().split("\\|")[1]);
                            ttVehcleNO.setVisibility(View.VISIBLE);
                            ttParking.setText(marker.getData().toString().split("\\|")[2]);
                            ttArrTime.setText(marker.getData().toString().split("\\|")[3]);
                            ttDepTime.setText(marker.getData().toString().split("\\|")[4]);
                            ttDuration.setText(marker.getData().toString().split("\\|")[5]);
                            ttDistance.setText(marker.getData().toString().split("\\|")[6]);
                            ttAvgSpeed.setText(marker.getData().toString().split("\\|")[7]);
                            ttAlert.setText(marker.getData().toString().split("\\|")[8]);
                            ttLocation.setText(marker.getData().toString().split("\\|")[9]);
                            // The tooltip icon follows the tag: green flag, finish flag, or the
                            // numbered stop icon found by name as when the marker was drawn.
                            if (marker.getData().toString().split("\\|")[0].equals("First")) {
                                imgParking.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.flag_green_tool));
                            } else if (marker.getData().toString().split("\\|")[0].equals("Last")) {
                                imgParking.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.flag_finish_tool));
                            } else {
                                int iStopImageId = getResources().getIdentifier("red" + marker.getData().toString().split("\\|")[0], "mipmap", getActivity().getPackageName());
                                imgParking.setImageDrawable(getActivity().getResources().getDrawable(iStopImageId));
                            }
                            // Returning false keeps the map's own marker click handling.
                            return false;
                        }
                    });


                    // The polyline joins all points in replay order.
                    polyOption.addAll(latlng);
                    polyOption.color(Color.BLUE);
                    polyOption.width(4);
                    googleMap.addPolyline(polyOption);
                    // Fits the camera to every point with 100 pixels of padding.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(build.build(), 100)); // padding
                } else {
                    Toast.makeText(getActivity(), "Playback data is not available.", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.d("Exception", e.getMessage() + "");
                e.printStackTrace();
            }
        }

        /**
         * Fills the tooltip from the marker field, the options last built in onPostExecute, using
         * data indices 1 to 5 and the tag at index 0 for the icon.
         */
        public void SetTooltip() {
            rLoyoutTolltip.setAnimation(animOpenTolltip);
            rLoyoutTolltip.setVisibility(View.VISIBLE);
            ttVehcleNO.setText(marker.getData().toString().split("\\|")[1]);
            ttParking.setText(marker.getData().toString().split("\\|")[2]);
            ttAvgSpeed.setText(marker.getData().toString().split("\\|")[3]);
            ttDepTime.setText(marker.getData().toString().split("\\|")[5]);
            ttArrTime.setText(marker.getData().toString().split("\\|")[4]);
            if (marker.getData().toString().split("\\|")[0].equals("First")) {
                imgParking.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.flag_green));
            } else if (marker.getData().toString().split("\\|")[0].equals("Last")) {
                imgParking.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.flag_finish));
            } else {
                int iStopImageId = getResources().getIdentifier("red" + marker.getData().toString().split("\\|")[0], "mipmap", getActivity().getPackageName());
                imgParking.setImageDrawable(getActivity().getResources().getDrawable(iStopImageId));
            }
        }
    }
}
