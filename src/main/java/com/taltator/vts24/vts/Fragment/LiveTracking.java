/*
 * Shows a user's fleet on a clustered Google map, refreshes vehicle positions every 30 seconds
 * from a socket server, and lets the user narrow the vehicles through a company and vehicle filter
 * panel or open a tooltip for one vehicle. onResume starts a timer whose task reads the "VehID"
 * preference and runs RefreshLiveTrackingTask; Gson turns the reply into a map keyed "1".."N", and
 * setVehicleOnMap draws one labelled marker per entry with icons built by writeTextOnDrawable.
 * Tapping a marker runs getToolTipTask, which fills the tooltip string fields that setToolTip
 * displays and that onClick later reads for call, SMS, playback and alert. The filter chains
 * getCompanyDataTask and then getVehicleData, and the Done button writes the chosen ids to
 * "VehID", which every later timer tick reuses.
 */
package com.taltator.vts24.vts.Fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.taltator.vts24.vts.Adapter.FilterAdapter;
import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.Model.ClusterIconProvider;
import com.taltator.vts24.vts.R;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class LiveTracking extends Fragment implements View.OnClickListener, GoogleMap.OnMapClickListener {
    private static final LatLng LOWER_MANHATTAN = new LatLng(40.722543, -73.998585);
    private static final LatLng TIMES_SQUARE = new LatLng(40.7577, -73.9857);
    private static final LatLng BROOKLYN_BRIDGE = new LatLng(40.7057, -73.9964);

    /**
     * Preferences holding "UserID", read once into spuserId, and "VehID", the comma-separated
     * vehicle ids chosen in the filter, which the refresh timer reads on every tick.
     */
    SharedPreferences sp = null;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager = null;
    Fragment f;
    GoogleMap googleMap = null;
    Context context = null;
    LayoutInflater inflater = null;
    View v = null;
    ViewGroup root = null;
    Animation animOpenTolltip = null, animCloseTooltip = null, animOpenFilter = null, animCloseFilter = null;
    RelativeLayout filterPanel = null;
    /**
     * Set by the Company button and cleared after a vehicle fetch, so the Vehicle button only asks
     * the server for vehicles after the company list has been opened again.
     */
    Boolean isFilter = false;
    boolean isOpen = false;
    Timer timer = null;
    Boolean check = null;

    ProgressBar pb_Live, pb_filter;

    Spinner spinnerMap = null;

    /**
     * Start x offset for the fallback TranslateAnimation used by moveLayout on API levels below
     * 11.
     */
    private float lastTranslate = 0.0f;
    Timer timerLiveTrack = null;
    TimerTask doAsynchronousTask = null;

    /**
     * Holds the ISCLUSTER value of the last entry in the latest refresh; setVehicleOnMap turns on
     * clustering only when it equals "YES".
     */
    private String ISCLUSTER = "";

    ListView lvCompany, lvVehicle;

    /**
     * Tooltip values, filled by getToolTipTask from the server reply and read by setToolTip for
     * display and by onClick for the driver number and alert check.
     */
    String ALERT, IGNITIONPORT, ACPORT, POWERPORT, GPSPORT, TRAVELDURATION, TRAVELDISTANCE, SPEED, ODOMETER, DATA_RECEIVED_TIME, VEHICLE_NUMBER, LOCATIONVEHICLE, DRIVER_NO, FUEL;

    /**
     * Parallel lists: position i in the name list, in arrCompanyId and in the company ListView all
     * refer to the same company.
     */
    ArrayList<String> arrCompanyList, arrCompanyId;
    /**
     * Same pairing for vehicles: the ListView position selects both the shown number and the id
     * sent to the server.
     */
    ArrayList<String> arrVehicleList, arrVehicleId;
    ImageView ttCall, ttMessage, ttPlayback, ttAlert, imgTooltipAnimation;
    ArrayAdapter<String> arrCompany, arrVehicle;

    String status;
    Bundle b;

    FilterAdapter fAdpter;
    Button btnCompany, btnVehicle, btnDone;

    ArrayList<LatLng> points;

    ProgressBar progressLive;

    /**
     * User id from preferences, sent in the getCompany, getVehicle and LiveTracking request
     * tokens.
     */
    String spuserId;

    Animation anim;

    /**
     * Id taken from the most recently tapped marker's data; it stays null until a marker is
     * tapped, so playback and alert then fall back to VehId.
     */
    String vehicle_id;
    RelativeLayout relativeTolltip;
    ProgressBar progDroppanel;
    private FrameLayout flMapContainer;

    Calendar newCalendar;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Connectivity is read once here, and every later "Not connected to Internet" check in
        // this fragment reuses this string rather than querying again.
        status = NetworkUtil.getConnectivityStatusString(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Tracking");

        b = new Bundle();
        // Offline, the method returns a null view, so none of the layout, map or timer-related
        // setup below runs.
        if (status.equals("Not connected to Internet") == true) {
            Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
            NetworkCheck.onCreateDialog(getActivity());
            return null;

        } else {
            try {
                this.inflater = inflater;
                Log.d("LiveTrackingFragment", "onCreateView");
                setHasOptionsMenu(true);
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                root = (ViewGroup) inflater.inflate(R.layout.live_tracking, container, false);
                pb_filter = (ProgressBar) root.findViewById(R.id.pb_filter);
                pb_Live = (ProgressBar) root.findViewById(R.id.pb_live);

                flMapContainer = (FrameLayout) root.findViewById(R.id.map_container);


                spinnerMap = (Spinner) root.findViewById(R.id.spinnerMapType);
                // The item order must match the positions tested in onItemSelected: 0 Map, 1
                // Satellite, 2 Hybrid, 3 Terrain.
                List<String> listMapType = new ArrayList<String>();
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
                        // googleMap stays null if initilizeMap caught an exception, so each branch
                        // checks it before switching the map type.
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
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception_View", "" + e.getMessage());
            }
        }
        // The name is the literal text "R.strings.storeIdPw", not a resource lookup; the timer
        // task in onResume opens the same literal, so both read one preferences file.
        sp = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
        // An empty string is used as the user id when none has been stored.
        spuserId = sp.getString("UserID", "");
        points = new ArrayList<>();


        imgTooltipAnimation = (ImageView) root.findViewById(R.id.imgTooltipAnimation);
        // Loading animation that getToolTipTask starts on imgTooltipAnimation while a tooltip
        // request is running.
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);


        //initilizing tool tip data items after click on marker
        relativeTolltip = (RelativeLayout) root.findViewById(R.id.rLoyoutTolltip);


        // initilizing filter data elements
        filterPanel = (RelativeLayout) root.findViewById(R.id.filterPanel);
        btnCompany = (Button) root.findViewById(R.id.btnCompany);
        btnVehicle = (Button) root.findViewById(R.id.btnVehicle);
        btnDone = (Button) root.findViewById(R.id.btnDone);
        lvCompany = (ListView) root.findViewById(R.id.lvCompany);
        lvVehicle = (ListView) root.findViewById(R.id.lvVehicle);


        //tool tip icon items
        ttCall = (ImageView) root.findViewById(R.id.ttCall);
        ttMessage = (ImageView) root.findViewById(R.id.ttMsg);
        ttAlert = (ImageView) root.findViewById(R.id.ttAlert);
        ttPlayback = (ImageView) root.findViewById(R.id.ttPlayback);

        // The fragment itself handles the four tooltip icons; onClick dispatches on the view id.
        ttMessage.setOnClickListener(this);
        fAdpter = new FilterAdapter(getActivity());
        ttCall.setOnClickListener(this);
        ttPlayback.setOnClickListener(this);
        ttAlert.setOnClickListener(this);
        arrCompanyList = new ArrayList<>();
        arrCompanyId = new ArrayList<>();

        arrVehicleList = new ArrayList<>();
        arrVehicleId = new ArrayList<>();
        initilizeMap();

        //Open closing Tool tip animation cliks
        animOpenTolltip = AnimationUtils.loadAnimation(getActivity(), R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(getActivity(), R.anim.tool_tip_close);

        //OpenClose filter panel animation
        animOpenFilter = AnimationUtils.loadAnimation(getActivity(), R.anim.filter_open);
        animCloseFilter = AnimationUtils.loadAnimation(getActivity(), R.anim.filter_close);

        googleMap.setOnMapClickListener(this);


        newCalendar = Calendar.getInstance();
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);


        //set dashboard vehicle Id
        VehId = getArguments() != null ? getArguments().getInt("id") : 0;

        /*Re Initilizing sharedpreference after getting vehicle id from dashboard*/
        try {
            // Without a dashboard vehicle id the stored filter is removed, so the timer sends its
            // default "0" and the server is asked for all of the user's vehicles.
            if (VehId == 0) {
                try {
                    editor = sp.edit();
                    editor.remove("VehID");
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (status.equals("Not connected to Internet") == true) {
                Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                NetworkCheck.onCreateDialog(getActivity());
            } else {
                if (VehId != 0) {
                    // A vehicle id passed in from the dashboard, e.g. 42, loads its tooltip at
                    // once with the token "ToolTip|42|".
                    new getToolTipTask().execute(VehId + "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return root;
    }


    /**
     * Takes the extended GoogleMap from the nested SupportMapFragment with id map and turns on
     * traffic, indoor maps, the my-location layer and zoom buttons; any failure is logged and
     * googleMap is left null.
     */
    private void initilizeMap() {
        try {
            Log.d("LiveTrackingFragment", "initilizeMap");
            // Reset to null so the check below always fetches the map from the current child
            // fragment.
            googleMap = null;

            if (googleMap == null) {
                Log.d("LiveTrackingFragment", "initilizeMap");
                // The map fragment is nested in this fragment's layout, so it is found through the
                // child fragment manager, not the activity's.
                SupportMapFragment sf = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

                googleMap = sf.getExtendedMap();
                googleMap.setTrafficEnabled(true);
                googleMap.setIndoorEnabled(true);
                // The Maps API throws a SecurityException here when location permission is
                // missing; the catch below logs it and skips the zoom controls line.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception -initilizeMap", "" + e.getLocalizedMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new timer is made on every resume. onPause cancels it, so a single timer runs and no
        // refresh runs while the screen is away or against a destroyed view.
        timerLiveTrack = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    String VehId = "0";

                    // getActivity() is null once the fragment is detached; the resulting exception
                    // is caught below and that tick does nothing.
                    sp = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
                    // "0" stands for all vehicles of the user; a stored filter such as "12,15" is
                    // sent as a single-vehicle request instead.
                    if (sp.contains("VehID")) {
                        try {
                            VehId = sp.getString("VehID", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("VEhicleList", VehId);
                    Log.d("LiveTrackingFragment", "doAsynchronousTask");
                    new RefreshLiveTrackingTask().execute(VehId + "");
                } catch (Exception ee) {
                    Log.d("ErrLiveTrackingFragment", "" + ee.toString());
                    ee.printStackTrace();
                }
            }
        };
        // First run has no delay, then one run every 30000 ms (30 s) at a fixed rate.
        timerLiveTrack.scheduleAtFixedRate(doAsynchronousTask, 0, 30000);
    }


    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, which is why onResume builds a new one each
        // time.
        timerLiveTrack.cancel();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Cancelling again after onPause is allowed; purge then drops cancelled tasks from the
            // queue before both references are released.
            timerLiveTrack.cancel();
            timerLiveTrack.purge();
            doAsynchronousTask.cancel();
            timerLiveTrack = null;
            doAsynchronousTask = null;
            Log.d("LiveTrackingFragment", "onDestroyView");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects outer keys "1".."N", each mapping to LAT, LON, VEHICLESTATUS, VEHICLETYPE,
     * VEHICLE_ID, VEHICLENO and ISCLUSTER, with COUNTER = N stored in entry "1". Any exception is
     * logged and markers added before it stay on the map.
     */
    private void setVehicleOnMap(Map<String, Map<String, String>> mapRefreshLiveTracking) {
        try {
            pb_Live.setVisibility(View.INVISIBLE);
            Log.d("set on vehicle", "set on vehicle");


            // Every refresh redraws from scratch, so the old markers are removed first.
            googleMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            ClusteringSettings settings = new ClusteringSettings();
            settings.addMarkersDynamically(true);
            double lat = 0, lng = 0;
            int iCounter = 0;
            // Without COUNTER, iCounter stays 0, the loop is skipped and builder.build() throws
            // because no point was included; the catch logs it and the camera does not move.
            if (mapRefreshLiveTracking.get("1").containsKey("COUNTER")) {
                iCounter = Integer.parseInt(mapRefreshLiveTracking.get("1").get("COUNTER"));
            }
            // Keys are read as strings, e.g. COUNTER "3" reads entries "1", "2" and "3".
            for (int i = 1; i <= iCounter; i++) {
                MarkerOptions marker = null;

                Map<String, String> mapAllData = mapRefreshLiveTracking.get("" + i);

                lat = Double.parseDouble(mapAllData.get("LAT"));
                lng = Double.parseDouble(mapAllData.get("LON"));
                String vehicleStatus = mapAllData.get("VEHICLESTATUS");
                String vehicleType = mapAllData.get("VEHICLETYPE");
                final String vehicleid = mapAllData.get("VEHICLE_ID");
                String vehicleno = mapAllData.get("VEHICLENO");
                // Overwritten on each iteration, so the last entry decides whether clustering is
                // enabled.
                ISCLUSTER = mapAllData.get("ISCLUSTER");

                // Vehicle type picks the icon family, with unknown types using the car icons;
                // status picks one of four variants. The vehicle number is drawn under the icon,
                // and the vehicle id is attached as marker data for the click listener.
                switch (vehicleType) {
                    case "Truck":
                        if (vehicleStatus.equals("RUNNING")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_truck_running, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("STOP")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_truck_stop, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("IDLE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_truck_idle, vehicleno))).data(vehicleid);
                        }
                        else if(vehicleStatus.equals("INACTIVE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_truck_inactive, vehicleno))).data(vehicleid);
                        }
                        break;

                    case "Car":
                        if (vehicleStatus.equals("RUNNING")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_running, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("STOP")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_stop, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("IDLE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_idle, vehicleno))).data(vehicleid);
                        }
                        else if(vehicleStatus.equals("INACTIVE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_inactive, vehicleno))).data(vehicleid);
                        }
                        break;

                    case "Bus":
                        if (vehicleStatus.equals("RUNNING")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bus_running, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("STOP")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bus_stop, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("IDLE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bus_idle, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("INACTIVE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bus_inactive, vehicleno))).data(vehicleid);
                        }
                        break;

                    case "Bike":
                        if (vehicleStatus.equals("RUNNING")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bike_running, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("STOP")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bike_stop, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("IDLE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bike_idle, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("INACTIVE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.bike_inactive, vehicleno))).data(vehicleid);
                        }
                        break;

                    default:
                        if (vehicleStatus.equals("RUNNING")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_running, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("STOP")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_stop, vehicleno))).data(vehicleid);
                        }else if(vehicleStatus.equals("IDLE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_idle, vehicleno))).data(vehicleid);
                        }
                        else if(vehicleStatus.equals("INACTIVE")){
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.mipmap.map_car_inactive, vehicleno))).data(vehicleid);
                        }
                        break;


                }

                builder.include(marker.getPosition());
                googleMap.addMarker(marker);

            }
            // Set again on every refresh, replacing the previous listener; returning false keeps
            // the map's default marker-tap behaviour.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    pb_Live.setVisibility(View.VISIBLE);
                    // When a tooltip is already open, the close animation is set and a new tooltip
                    // is requested; setToolTip then sets the open animation and shows it again
                    // with the new data.
                    if (relativeTolltip.getVisibility() == View.VISIBLE) {
                        relativeTolltip.setAnimation(animCloseTooltip);
                        // Markers without data are ignored, so no tooltip request is made for
                        // them.
                        if(marker.getData() != null){
                            vehicle_id = marker.getData().toString();
                            try {
                                if (status.equals("Not connected to Internet") == true) {
                                    Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                                    NetworkCheck.onCreateDialog(getActivity());
                                } else {
                                    if (status.equals("Not connected to Internet") == true) {
                                        Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                                        NetworkCheck.onCreateDialog(getActivity());
                                    } else {
                                        new getToolTipTask().execute(vehicle_id);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        if(marker.getData() != null){
                            vehicle_id = marker.getData().toString();
                            try {
                                if (status.equals("Not connected to Internet") == true) {
                                    Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                                    NetworkCheck.onCreateDialog(getActivity());
                                } else {
                                    new getToolTipTask().execute(vehicle_id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }
                    return false;
                }

            });


            if (ISCLUSTER.equals("YES")) {
                // Cluster icons come from ClusterIconProvider using this fragment's resources;
                // when ISCLUSTER is not "YES" the clustering setting is left unchanged.
                googleMap.setClustering(new ClusteringSettings().iconDataProvider(new ClusterIconProvider(getResources())));
            }

            LatLngBounds bounds = builder.build();
            int padding = 50; // offset from edges of the map in pixels

            // One vehicle zooms to its position at level 10.3; several vehicles fit the camera to
            // the bounds of all markers, keeping 50 px from each map edge.
            if (iCounter == 1) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10.3f));
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SetonVehicle", "" + e.getMessage());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the live-tracking menu, including the filter item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_livetracking, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shifts the map container sideways by moveFactor pixels, e.g. -filterPanel.getWidth() such as
     * -300 to make room for the filter panel and 0 to put it back; API 11 and above use
     * setTranslationX, older levels use a zero-length TranslateAnimation that keeps its end
     * position.
     */
    public void moveLayout(float moveFactor) {
        if (Build.VERSION.SDK_INT >= 11) {

            flMapContainer.setTranslationX(moveFactor);

        } else {

            TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);
            flMapContainer.startAnimation(anim);
            lastTranslate = moveFactor;
        }
        // Reset after either branch, so the next fallback animation starts from offset 0.
        lastTranslate = 0.0f;
    }


    /**
     * Shifts the map container vertically by moveFactor pixels on API 11 and above.
     */
    public void moveLayoutTooltip(float moveFactor) {
        if (Build.VERSION.SDK_INT >= 11) {

            flMapContainer.setTranslationY(moveFactor);

        } else {
            TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);
            flMapContainer.startAnimation(anim);
            lastTranslate = moveFactor;
        }
        lastTranslate = 0.0f;
    }

    /**
     * The filter item toggles the panel and returns true; other items go to the superclass, and an
     * exception makes the method return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isFilterVisible = true;
        try {
            if (item.getItemId() == R.id.filter) {

                // A visible panel is hidden and the map slides back to offset 0.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    moveLayout(0.0f);
                    filterPanel.setVisibility(View.INVISIBLE);

                } else {
                    // With the tooltip open, the tooltip is hidden and the panel shown without
                    // shifting the map.
                    if (relativeTolltip.getVisibility() == View.VISIBLE) {
                        relativeTolltip.setVisibility(View.GONE);
                        filterPanel.setVisibility(View.VISIBLE);
                        showFilter();
                        // getCompanyDataTask refills arrCompanyList in place and then calls
                        // notifyDataSetChanged on arrCompany, so this adapter must be bound to
                        // that list.
                        arrCompany = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, arrCompanyList);
                        lvCompany.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        lvCompany.setAdapter(arrCompany);
                        try {
                            if (status.equals("Not connected to Internet") == true) {
                                Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                                NetworkCheck.onCreateDialog(getActivity());
                            } else {
                                new getCompanyDataTask().execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a tooltip, the panel opens and the map slides left by the
                        // panel's width.
                        filterPanel.setVisibility(View.VISIBLE);
                        moveLayout(-filterPanel.getWidth());
                        showFilter();

                        /****Get companydata*****/
                        try {
                            if (status.equals("Not connected to Internet") == true) {
                                Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                                NetworkCheck.onCreateDialog(getActivity());
                            } else {
                                new getCompanyDataTask().execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Although assigned after execute(), this adapter exists before the task's
                        // onPostExecute runs, because that callback is posted to the main thread
                        // after this method returns.
                        arrCompany = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, arrCompanyList);
                        lvCompany.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        lvCompany.setAdapter(arrCompany);
                    }

                }

            } else {
                isFilterVisible = super.onOptionsItemSelected(item);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception Selected", "" + e.getMessage());
            isFilterVisible = false;
        }
        return isFilterVisible;
    }

    /**
     * Binds the three filter buttons; it runs each time the panel opens and replaces the previous
     * listeners.
     */
    public void showFilter() {
        btnCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arms the Vehicle button so its next press fetches vehicles for the companies
                // checked at that time.
                isFilter = true;
                String Veh_Id = "";
                try {
                    // Builds the comma list of checked vehicle ids, e.g. ids "7" and "9" at
                    // checked positions 0 and 2 give "7,9", and stores it after each match so
                    // "VehID" ends with the full list. With no vehicle adapter yet, the exception
                    // is caught and "VehID" is left as it was.
                    for (int i = 0; i < lvVehicle.getAdapter().getCount(); i++) {
                        if (lvVehicle.isItemChecked(i) == true) {
                            if (Veh_Id == "") {
                                Veh_Id = arrVehicleId.get(i);
                            } else {
                                Veh_Id = Veh_Id + "," + arrVehicleId.get(i);

                            }
                            editor = sp.edit();
                            editor.putString("VehID", "" + Veh_Id);
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lvVehicle.setVisibility(View.GONE);
                // Toggles the company list; hiding it also disables Done until vehicles are loaded
                // again.
                if (lvCompany.getVisibility() == View.GONE) {
                    lvCompany.setVisibility(View.VISIBLE);
                } else {
                    lvCompany.setVisibility(View.GONE);
                    btnDone.setEnabled(false);
                }


            }
        });

        btnVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvCompany.setVisibility(View.GONE);
                // Requires that the company list has items, not that any is checked.
                if (lvCompany.getCount() != 0) {
                    if (lvVehicle.getVisibility() == View.VISIBLE) {
                        lvCompany.setVisibility(View.GONE);
                        lvVehicle.setVisibility(View.GONE);
                    } else {
                        lvCompany.setVisibility(View.GONE);
                        btnDone.setEnabled(true);
                        String Company_Id = "";
                        // Joins the checked company ids in list order, e.g. "3" and "5" become
                        // "3,5".
                        for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                            if (lvCompany.isItemChecked(i) == true) {
                                if (Company_Id == "") {
                                    Company_Id = arrCompanyId.get(i);
                                } else {
                                    Company_Id = Company_Id + "," + arrCompanyId.get(i);

                                }
                            }
                        }

                        lvVehicle.setVisibility(View.VISIBLE);
                        if (Company_Id != "") {
                            // Vehicles are fetched only when the Company button was pressed since
                            // the last fetch; otherwise the list already loaded is shown again.
                            if (isFilter) {
                                try {

                                    new getVehicleData().execute(Company_Id);
                                    isFilter = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            lvVehicle.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select company.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the map back and joins the checked vehicle ids the same way as the
                // Company button.
                moveLayout(0.0f);
                filterPanel.setAnimation(animCloseFilter);
                String Veh_Id = "";
                lvCompany.setVisibility(View.GONE);
                for (int i = 0; i < lvVehicle.getCount(); i++) {
                    if (lvVehicle.isItemChecked(i) == true) {
                        if (Veh_Id == "") {
                            Veh_Id = arrVehicleId.get(i);
                        } else {
                            Veh_Id = Veh_Id + "," + arrVehicleId.get(i);

                        }
                    }
                }

                // With at least one vehicle, the list is stored in "VehID" for the timer and a
                // refresh with it starts at once; with none, the vehicle list stays open and the
                // user is asked to choose.
                if (Veh_Id != "") {
                    try {
                        if (status.equals("Not connected to Internet") == true) {
                            Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
                            NetworkCheck.onCreateDialog(getActivity());
                        } else {
                            try {
                                editor = sp.edit();
                                editor.putString("VehID", "" + Veh_Id);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after both branches above, so it also starts when the stored
                        // connectivity status says offline.
                        new RefreshLiveTrackingTask().execute(Veh_Id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filterPanel.setVisibility(View.GONE);
                } else {
                    lvVehicle.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Please select vehicle", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a marker icon 180 px wide and 30 px taller than the resource image: the image sits at
     * x 70 and a label strip starts one pixel below it. The label is drawn on a 180x100 bitmap, so
     * only its top 29 rows show; for a 48 px image the result is 180x78 with the label in rows 49
     * to 77.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text) {
        // The decoded resource is copied into a mutable ARGB_8888 bitmap.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        //converting drawable to bitmap and associating canvas to it.
        //bitmapTxt is created to store the text

        Bitmap bitmapTxt = Bitmap.createBitmap(180, 100, Bitmap.Config.ARGB_8888);


        int width = (bm.getWidth() > bitmapTxt.getWidth()) ? bm.getWidth() + bitmapTxt.getWidth() : bitmapTxt.getWidth() + bitmapTxt.getWidth();


        int height = bm.getHeight();
        // The combined bitmap takes the label's width (180) and adds 30 px under the image for the
        // label.
        Bitmap combo = Bitmap.createBitmap(bitmapTxt.getWidth(), height + 30, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(combo);

        Canvas c = new Canvas(bitmapTxt);

        Paint paint = new Paint();

        // Specify a font
        Typeface tf = Typeface.create("Arial", Typeface.BOLD);
        paint.setTypeface(tf);

        paint.setColor(Color.parseColor("#fbe048"));
        paint.setStyle(Paint.Style.FILL);

        // Fills the whole label bitmap with the background colour before the text colour is set.
        c.drawPaint(paint);

        // Apply the text
        paint.setColor(Color.BLACK);
        // A 25 px text size with the baseline at y 22 keeps the text inside the 29 visible label
        // rows.
        paint.setTextSize(25);
        drawText(c, paint, text);

        comboImage.drawBitmap(bm, 70, 0, null);
        // The label is drawn just below the image, at y equal to the image height plus one.
        comboImage.drawBitmap(bitmapTxt, 2, bm.getHeight() + 1, null);
        return combo;
    }

    /**
     * Centres text horizontally on the canvas with its baseline at y 22; e.g. on the 180 px label
     * a 100 px wide text starts at x = 90 - 50 = 40.
     */
    public static void drawText(Canvas canvas, Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = (canvas.getWidth() / 2) - (bounds.width() / 2);

        canvas.drawText(text, x, 22, paint);
    }

    /**
     * Sends "getCompany|<userId>|" through SocketConnection and expects a JSON array of objects
     * with COMPANYID and COMPANYNAME.
     */
    public class getCompanyDataTask extends AsyncTask<String, Integer, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {
            SocketConnection connection = new SocketConnection();
            String token = "getCompany|" + spuserId + "|";
            try {
                response = connection.EstablishConnection(token);
                Log.d("error", response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            // response stays null when the connection throws.
            return response;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pb_filter.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("company", result);
            pb_filter.setVisibility(View.INVISIBLE);
            try {
                // Parsing happens before the lists are cleared, so a reply that is not a JSON
                // array leaves the previous companies in place.
                JSONArray array = new JSONArray(result);
                arrCompanyList.clear();
                arrCompanyId.clear();
                // Names and ids are appended in the same order, keeping the two lists aligned by
                // index.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String companyID = object.getString("COMPANYID");
                    String companyName = object.getString("COMPANYNAME");
                    arrCompanyList.add(companyName);
                    arrCompanyId.add(companyID);
                }
                arrCompany.notifyDataSetChanged();


            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Requests the vehicles of the given companies, e.g. "getVehicle|3,5|u1|", and expects a JSON
     * array of objects with VEHICLEID and VEHICLENO.
     */
    public class getVehicleData extends AsyncTask<String, Integer, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {
            SocketConnection connection = new SocketConnection();
            String sVehicleList = params[0];
            String token = "getVehicle|" + sVehicleList + "|" + spuserId + "|";
            try {
                response = connection.EstablishConnection(token);
                Log.d("error", response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return response;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pb_filter.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Vehicle", result);

            pb_filter.setVisibility(View.INVISIBLE);
            try {
                JSONArray array = new JSONArray(result);
                arrVehicleList.clear();
                arrVehicleId.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String svehicleid = object.getString("VEHICLEID");
                    String svehicleno = object.getString("VEHICLENO");
                    arrVehicleList.add(svehicleno);
                    arrVehicleId.add(svehicleid);
                }
                lvVehicle.setVisibility(View.VISIBLE);
                // A new adapter is built on each reply, which also clears any previous checks in
                // the list.
                arrVehicle = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, arrVehicleList);
                lvVehicle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lvVehicle.setAdapter(arrVehicle);

                // Re-checks vehicles already stored in "VehID", walking the list once and
                // advancing j on each match, so stored ids must appear in list order: stored "7,9"
                // with list ids 5, 7, 9 checks positions 1 and 2. Once j passes the last stored
                // id, temp[j] throws and the catch ends the loop.
                String temp[] = sp.getString("VehID", "").split(",");
                int j = 0;
                try {
                    for (int i = 0; i < lvVehicle.getAdapter().getCount(); i++) {
                        if (arrVehicleId.get(i).equals(temp[j])) {
                            lvVehicle.setItemChecked(i, true);
                            j++;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Vehicle id passed from the dashboard under the argument "id", 0 when there is none.
     */
    int VehId;
    String VEHICLESTATUS, COMPANYNAME, COMPANYID, sLAT, sLON;

    /**
     * Requests one vehicle's tooltip with "ToolTip|<id>|", shows a spinner and a non-cancellable
     * dialog while waiting, then fills the tooltip fields and shows the panel.
     */
    public class getToolTipTask extends AsyncTask<String, String, String> {
        String response;
        Marker marker = null;
        /**
         * Built when the task object is created, so it uses the activity present at that moment.
         */
        ProgressDialog pd = new CustomProgressDialog(getActivity());

        @Override
        protected String doInBackground(String... params) {
            SocketConnection connection = new SocketConnection();
            String token = "ToolTip|" + params[0] + "|";
            Log.d("kid", token);
            try {
                response = connection.EstablishConnection(token);
                Log.d("error", response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return response;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            imgTooltipAnimation.setVisibility(View.VISIBLE);
            imgTooltipAnimation.setAnimation(anim);
            anim.start();
            pd.setMessage("Loading tooltip");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Result", "" + result);
            pd.dismiss();
            imgTooltipAnimation.clearAnimation();
            imgTooltipAnimation.setVisibility(View.GONE);

            try {
                // Each object overwrites the same fields, so with several objects the last one is
                // shown.
                JSONArray array = new JSONArray(result);


                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);
                    VEHICLE_NUMBER = object.getString("VEHICLE_NUMBER");
                    LOCATIONVEHICLE = object.getString("LOCATION");
                    DRIVER_NO = object.getString("DRIVER_NO");
                    DATA_RECEIVED_TIME = object.getString("DATA_RECEIVED_TIME");
                    ALERT = object.getString("ALERT");
                    IGNITIONPORT = object.getString("IGNITIONPORT");
                    ACPORT = object.getString("ACPORT");
                    POWERPORT = object.getString("POWERPORT");
                    GPSPORT = object.getString("GPSPORT");
                    TRAVELDURATION = object.getString("TRAVELDURATION");
                    TRAVELDISTANCE = object.getString("TRAVELDISTANCE");
                    SPEED = object.getString("SPEED");
                    ODOMETER = object.getString("ODOMETER");
                    FUEL = object.getString("FUEL");

                }


            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("Exception", e.getMessage());
            }
            try {


                // Runs even when parsing failed, in which case the fields keep the values from the
                // previous tooltip.
                setToolTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up the tooltip views in root, writes the texts and sets one status icon per port,
         * then opens the panel with its animation.
         */
        public void setToolTip() {


            pb_Live.setVisibility(View.INVISIBLE);
            TextView pwr = (TextView) root.findViewById(R.id.ttPWR);
            TextView gps = (TextView) root.findViewById(R.id.ttGPS);
            TextView ac = (TextView) root.findViewById(R.id.ttAC);
            TextView ign = (TextView) root.findViewById(R.id.ttIGN);

            TextView txtAlert = (TextView) root.findViewById(R.id.txtAlert);
            TextView VehicleNO = (TextView) root.findViewById(R.id.tt_v_number);
            TextView time = (TextView) root.findViewById(R.id.tt_time);
            TextView duration = (TextView) root.findViewById(R.id.ttDuration);
            TextView distance = (TextView) root.findViewById(R.id.ttDistance);
            TextView location = (TextView) root.findViewById(R.id.ttLocation);
            TextView speed = (TextView) root.findViewById(R.id.ttSpeed);
            TextView odometer = (TextView) root.findViewById(R.id.ttOdometer);
            TextView txtFual = (TextView) root.findViewById(R.id.txtFual);


            // The digital font is loaded from assets on every call and applied only to the
            // odometer.
            Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital.ttf");
            odometer.setTypeface(mFont);
            odometer.setText(ODOMETER);
            speed.setText(SPEED);
            VehicleNO.setText(VEHICLE_NUMBER);
            duration.setText(TRAVELDURATION);
            distance.setText(TRAVELDISTANCE);
            location.setText(LOCATIONVEHICLE);
            time.setText(DATA_RECEIVED_TIME);
            txtAlert.setText(ALERT);
            txtFual.setText(FUEL);

            // Port values map to icons: "0" gray, "On" green, "Off" red; any other value keeps the
            // icon already set.
            switch (IGNITIONPORT) {
                case "0":
                    ign.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_gray, 0, 0);
                    break;
                case "On":
                    ign.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_green, 0, 0);
                    break;
                case "Off":
                     ign.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_red, 0, 0);
                    break;
            }

            switch (ACPORT) {
                case "0":
                    ac.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_gray, 0, 0);
                    break;

                case "On":
                    ac.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_green, 0, 0);
                    break;
                case "Off":
                    ac.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_red, 0, 0);
                    break;
            }

            switch (POWERPORT) {
                case "0":
                    pwr.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.pwr_gray, 0, 0);
                    break;
                case "On":
                    pwr.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_green, 0, 0);
                    break;
                case "Off":
                     pwr.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_red, 0, 0);
                    break;
            }

            switch (GPSPORT) {

                case "0":
                    gps.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_gray, 0, 0);
                    break;
                case "On":
                    gps.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                    break;
                case "Off":
                    gps.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.gps_red, 0, 0);
                    break;
            }

            relativeTolltip.setAnimation(animOpenTolltip);
            relativeTolltip.setVisibility(View.VISIBLE);
        }

    }


    // Refresh Live Tracking
    public class RefreshLiveTrackingTask extends AsyncTask<String, Integer, String> {
        /**
         * Keeps the raw server reply for onPostExecute; null when the connection threw.
         */
        String response;
        Map<String, Map<String, String>> mapRefreshLiveTracking = null;
        @Override
        protected String doInBackground(String... params) {

            SocketConnection socketConnection = new SocketConnection();
            String token;
            // "0" asks for all vehicles of the user, e.g. "LiveTracking|u1|"; anything else is
            // sent whole as one field, e.g. "SingleVehicleLiveTracking|7,9|".
            if (params[0].equals("0")) {
                token = "LiveTracking|" + spuserId + "|";
            } else {
                token = "SingleVehicleLiveTracking|" + params[0] + "|";
            }
            try {
                response = socketConnection.EstablishConnection(token);
                Log.d("error", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Log.d("LResult", result);
            // These two strings are the failure replies checked for here; only they trigger the
            // toast.
            if (result.equals("Sorry Fail to connect") || result.equals("Server Break")) {
                Toast.makeText(getActivity(), "Fail to connect internet.", Toast.LENGTH_LONG).show();
            } else {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new StringReader(result));
                // Lenient mode lets Gson accept JSON that strict parsing would reject.
                reader.setLenient(true);
                JsonObject jsonObj = gson.fromJson(reader, JsonObject.class);
                String jsnString = jsonObj.toString();
                // The reply is parsed to a JsonObject and then converted to nested string maps;
                // Gson's String adapter also reads JSON numbers, so "LAT": 12.9 becomes "12.9",
                // which setVehicleOnMap parses back with Double.parseDouble.
                Type type = new TypeToken<Map<String, Map<String, String>>>() {
                }.getType();
                mapRefreshLiveTracking = gson.fromJson(jsnString, type);
                setVehicleOnMap(mapRefreshLiveTracking);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ttMsg:
                // "NONUMBER" is the value the tooltip reply uses when no driver number exists.
                if (DRIVER_NO.equals("NONUMBER")) {
                    Toast.makeText(getActivity(), "Contact no. not available.", Toast.LENGTH_SHORT).show();
                } else {
                    // Opens an SMS composer with the driver number passed as the "address" extra.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", DRIVER_NO);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                }
                break;
            case R.id.ttCall:
                if (DRIVER_NO.equals("NONUMBER")) {
                    Toast.makeText(getActivity(), "Contact no not available.", Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + DRIVER_NO));
                    startActivity(callIntent);
                }
                break;
            case R.id.ttPlayback:
                Playback playback = new Playback();
                fragmentManager = getActivity().getSupportFragmentManager();
                // commit() only schedules the replacement, so arguments set on the next lines
                // still reach Playback before it is created; pressing back returns to this
                // fragment.
                fragmentManager.beginTransaction().replace(R.id.frame_container, playback).addToBackStack("4").commit();
                Bundle b = new Bundle();
                // Vehicle id from the clicked marker, else the one passed in from the dashboard
                if (vehicle_id != null) {
                    b.putInt("vehicle_id", Integer.parseInt(vehicle_id));
                } else {
                    b.putInt("vehicle_id", VehId);
                }
                playback.setArguments(b);
                break;
            case R.id.ttAlert:
                // "0" from the tooltip reply means the vehicle has no alerts, so no Alert screen
                // is opened.
                if (ALERT.equals("0")) {
                    Toast.makeText(getActivity(), "No alert available", Toast.LENGTH_LONG).show();
                } else {
                    Alert alert = new Alert();
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, alert).addToBackStack("5").commit();
                    Bundle b1 = new Bundle();
                    // Vehicle id from the clicked marker, else the one passed in from the dashboard
                    if (vehicle_id != null) {
                        b1.putInt("vehicle_id", Integer.parseInt(vehicle_id));
                    } else {
                        b1.putInt("vehicle_id", VehId);
                    }
                    alert.setArguments(b1);
                }
                break;

        }
    }

    /**
     * Tapping the map closes the open tooltip (also hiding the filter panel) or else the filter
     * panel, then always slides the map back to offset 0.
     */
    @Override
    public void onMapClick(LatLng point) {
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            relativeTolltip.setAnimation(animCloseTooltip);
            relativeTolltip.setVisibility(View.GONE);
            filterPanel.setVisibility(View.INVISIBLE);
        } else if (filterPanel.getVisibility() == View.VISIBLE) {
            filterPanel.setVisibility(View.INVISIBLE);
        }
        moveLayout(0.0f);
    }
}
