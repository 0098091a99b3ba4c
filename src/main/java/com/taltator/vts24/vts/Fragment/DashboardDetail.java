/*
 * Lists the vehicles in one state, or all vehicles, lets the user filter them by vehicle number,
 * and opens live tracking for a tapped vehicle. onActivityCreated finds the views, builds the
 * adapter and the parallel v_* lists, and reads the requested state from the "status" argument.
 * onResume then runs getDashboardDetailTask, which requests "DashboardDetail|" rows through
 * SocketConnection and refills the adapter and the lists. Typing runs onTextChanged, which
 * rebuilds the adapter rows and fills the search lists in step with them. onItemClick maps a
 * tapped position to a vehicle ID and coordinates, stores the ID in preferences, and replaces the
 * screen with LiveTracking.
 */
package com.taltator.vts24.vts.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.vts24.vts.Adapter.DashboardDetaiAdapter;
import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardDetail extends Fragment implements TextWatcher, AdapterView.OnItemClickListener{
    EditText edDD;
    ListView lvDD;
    ProgressBar pb_status;
    DashboardDetaiAdapter detaiAdapter;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Scratch fields for the row being parsed, plus userid, the connectivity text, and
     * vehicleStatus, which is the state being listed.
     */
    String userid, status, VEHICLE_NUMBER, VEHICLESTATUS, LOCATIONVEHICLE, VEHICLETYPE, DRIVER_NO, ddLat, ddLon, vehicleStatus, IGN, AC, PWR, GPS;
    /**
     * Parallel lists: index i of every v_* list describes the same vehicle, in reply order.
     * search_lat and search_lon hold the filtered rows in adapter order.
     */
    ArrayList<String> v_vehicle, v_status, v_location, v_type, v_driver_no, v_lat, v_lon, search_lat, search_lon, v_gps, v_ac, v_pwr, v_ign;
    /**
     * v_id covers every fetched vehicle, and searchV_id covers only the rows the current filter
     * shows, in adapter order.
     */
    ArrayList<Integer> v_id, searchV_id;
    Timer timer;
    /**
     * Chooses which lists onItemClick indexes.
     */
    Boolean isSearching = true;
    Boolean check = null;
    TextView txtNoDataAvalable;
    /**
     * A blocking dialog shown while a fetch runs and dismissed in onPostExecute.
     */
    ProgressDialog pdDetail = null;
    ImageView imgAnimation;
    Animation anim;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_detail, container, false);

        // Connectivity is checked again in onResume, where a failed check also skips the fetch.
        status = NetworkUtil.getConnectivityStatusString(getActivity());
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Status");
        if(status.equals("Not connected to Internet")){
            NetworkCheck.onCreateDialog(getActivity());
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The same preferences file Dashboard reads. onItemClick also writes the selected vehicle
        // ID here.
        sp = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
        userid = sp.getString("UserID", "");

        // These views are found through the activity's view hierarchy, which contains the inflated
        // layout by the time this callback runs.
        imgAnimation = (ImageView)getActivity().findViewById(R.id.imgAnimation);
        anim = AnimationUtils.loadAnimation(getActivity(),R.anim.dashboard_loading);
        imgAnimation.setAnimation(anim);

        pdDetail = new CustomProgressDialog(getActivity());

        edDD = (EditText)getActivity().findViewById(R.id.edDD);
        lvDD = (ListView)getActivity().findViewById(R.id.lvDashboardDetail);
        txtNoDataAvalable = (TextView)getActivity().findViewById(R.id.txtNoDataAvalable);
        // The filter box stays hidden until the first fetch finishes, so nothing is typed against
        // empty lists.
        edDD.setVisibility(View.GONE);
        pb_status = (ProgressBar)getActivity().findViewById(R.id.pb_status);

        // The adapter is attached once here, and rows are added later through addData.
        detaiAdapter = new DashboardDetaiAdapter(getActivity());
        lvDD.setAdapter(detaiAdapter);

        v_vehicle = new ArrayList<String>();
        v_status = new ArrayList<String>();
        v_location = new ArrayList<String>();
        v_type = new ArrayList<String>();
        v_driver_no = new ArrayList<String>();

        v_id = new ArrayList<Integer>();
        searchV_id = new ArrayList<Integer>();
        v_lat = new ArrayList<String>();
        v_lon = new ArrayList<String>();
        v_gps = new ArrayList<String>();
        v_ac = new ArrayList<String>();
        v_pwr = new ArrayList<String>();
        v_ign = new ArrayList<String>();

        search_lon = new ArrayList<String>();
        search_lat = new ArrayList<String>();

        edDD.addTextChangedListener(this);
        lvDD.setOnItemClickListener(this);

        // False until the first keystroke, and again once a fetch rebuilds the full list. Until then,
        // list positions index the full v_* lists.
        isSearching = false;
        try {
            // Without arguments every vehicle is listed. A "TOTAL" value also lists every vehicle,
            // because doInBackground sends no state for it.
            vehicleStatus = getArguments() != null ? getArguments().getString("status") : "TOTAL";
            Log.d("Status", vehicleStatus);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Tapping the box restores text input, which undoes the TYPE_NULL that onTextChanged sets
        // when the first vehicle does not match.
        edDD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edDD.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

    }

    @Override
    public void onResume() {
        // Every resume refetches, including a return from LiveTracking, and that rebuilds the
        // full, unfiltered list.
        super.onResume();

        try {

            status = NetworkUtil.getConnectivityStatusString(getActivity());
            if(status.equals("Not connected to Internet")){
                NetworkCheck.onCreateDialog(getActivity());
            }
            else {
                // A new task instance is needed per fetch. vehicleStatus and userid are read from
                // the fields, so no parameters are passed.
                new getDashboardDetailTask().execute();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public class getDashboardDetailTask extends AsyncTask<String, Integer, String>{
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            anim.start();
            imgAnimation.setVisibility(View.VISIBLE);

            try {
                pb_status.setVisibility(View.VISIBLE);
                // Not cancelable, so the dialog stays until onPostExecute dismisses it.
                pdDetail.setCancelable(false);
                pdDetail.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            SocketConnection socketConnection = new SocketConnection();
            String token;
            // The token ends with a separator in both forms. For user "42", TOTAL gives
            // "DashboardDetail|42|" and RUNNING gives "DashboardDetail|42|RUNNING|".
            if(vehicleStatus.equals("TOTAL")){
                token = "DashboardDetail|"+userid+"|";
            }
            else{
                token = "DashboardDetail|"+userid+"|"+vehicleStatus+"|";
            }
                try {
                    response = socketConnection.EstablishConnection(token);
                    Log.d("error", response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("dd",result);
            // The loading views are always hidden here, whether or not the reply parses.
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                // The filter box is shown only once a fetch has finished.
                edDD.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Rows are rebuilt from the response, so the adapter and the v_* lists are emptied first,
            // and positions index the full lists again.
            detaiAdapter.clear();
            v_vehicle.clear(); v_location.clear(); v_driver_no.clear(); v_status.clear(); v_type.clear(); v_id.clear();
            v_lat.clear(); v_lon.clear(); v_gps.clear(); v_ign.clear(); v_ac.clear(); v_pwr.clear();
            isSearching = false;

                try {
                    // The reply is a JSON array of vehicle objects. A missing key throws before
                    // addData and before any list append, so that row is skipped entirely and the
                    // loop stops. Earlier rows stay, and the lists remain aligned with the
                    // adapter.
                    JSONArray array = new JSONArray(result);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        VEHICLE_NUMBER = object.getString("VEHICLE_NUMBER");
                        VEHICLESTATUS = object.getString("VEHICLESTATUS");
                        LOCATIONVEHICLE = object.getString("LOCATION");
                        VEHICLETYPE = object.getString("VEHICLETYPE");
                        DRIVER_NO = object.getString("DRIVER_NO");
                        ddLat = object.getString("LAT");
                        ddLon = object.getString("LON");
                        IGN = object.getString("IGNITIONPORT");
                        AC = object.getString("ACPORT");
                        PWR = object.getString("POWERPORT");
                        GPS = object.getString("GPSPORT");
                        int VEHICLEID = object.getInt("VEHICLE_ID");
                        // The adapter receives AC before IGN, which differs from the order of the
                        // lists below. The argument positions must follow
                        // DashboardDetaiAdapter.addData.
                        detaiAdapter.addData(VEHICLE_NUMBER, VEHICLESTATUS, LOCATIONVEHICLE, VEHICLETYPE, DRIVER_NO, AC, IGN, PWR, GPS);
                        lvDD.setAdapter(detaiAdapter);

                        // All twelve lists are appended in the same iteration, so row i of the
                        // adapter matches index i of each list.
                        v_vehicle.add(VEHICLE_NUMBER);
                        v_location.add(LOCATIONVEHICLE);
                        v_driver_no.add(DRIVER_NO);
                        v_status.add(VEHICLESTATUS);
                        v_type.add(VEHICLETYPE);
                        v_id.add(VEHICLEID);
                        v_lat.add(ddLat);
                        v_lon.add(ddLon);
                        v_gps.add(GPS);
                        v_ign.add(IGN);
                        v_ac.add(AC);
                        v_pwr.add(PWR);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every text change rebuilds the rows from the full lists, so deleting characters widens
        // the results again.
        detaiAdapter.clear();
        searchV_id.clear();
        search_lat.clear();
        search_lon.clear();
        // Stays true until the next fetch resets it, so taps index the search lists from now on.
        isSearching = true;

        for(int i=0; i<v_vehicle.size(); i++){
            try {
                String temp = v_vehicle.get(i);
                // The match is a case-insensitive substring test on the vehicle number. For
                // example, "ab" matches "MH12AB34". Empty text matches every vehicle, so clearing
                // the box restores all rows.
                Boolean occurrence = temp.toLowerCase().contains(s.toString().toLowerCase());

                if (occurrence) {

                    if(txtNoDataAvalable.getVisibility() == View.VISIBLE){
                        txtNoDataAvalable.setVisibility(View.INVISIBLE);
                        edDD.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    // Appended in the same order as the adapter rows, so tapped position p maps to
                    // index p of searchV_id, search_lat and search_lon.
                    searchV_id.add(v_id.get(i));
                    search_lat.add(v_lat.get(i));
                    search_lon.add(v_lon.get(i));
                    detaiAdapter.addData(v_vehicle.get(i), v_status.get(i), v_location.get(i), v_type.get(i), v_driver_no.get(i), v_ac.get(i), v_ign.get(i), v_pwr.get(i), v_gps.get(i));
                }
                else{
                    // A miss on the first vehicle blocks further typing and shows the no-data
                    // label. A later match hides the label and allows typing again.
                    if(i == 0) {
                        edDD.setInputType(InputType.TYPE_NULL);
                        detaiAdapter.clear();
                        txtNoDataAvalable.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e){
                // The failure is only logged, and the loop moves on to the next vehicle.
                Log.e("IN DashboardDetail"+e,"");
            }

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // These defaults are passed on unchanged if the lookup below throws.
        Integer vehicleID = 0;
        String Latitude, Longitute;
        Latitude = Longitute = "";

        try {

            if (isSearching) {
                // When a search left no matching rows, the full lists are used for the tapped
                // position.
                if (searchV_id.size() == 0) {
                    vehicleID = v_id.get(position);
                    Latitude = v_lat.get(position);
                    Longitute = v_lon.get(position);

                } else {
                    // For example, if the filter matched full rows 3 and 7, tapping position 1
                    // reads searchV_id.get(1), which is the ID of full row 7.
                    vehicleID = searchV_id.get(position);
                    Latitude = search_lat.get(position);
                    Longitute = search_lon.get(position);
                }
            } else {
                vehicleID = v_id.get(position);
                Latitude = v_lat.get(position);
                Longitute = v_lon.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("zz", vehicleID + "");
        LiveTracking liveTrack = new LiveTracking();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Replaces this list and adds it to the back stack, so Back returns here and triggers a
        // refetch in onResume. The arguments are attached after commit(), which only schedules the
        // transaction.
        fragmentManager.beginTransaction().replace(R.id.frame_container, liveTrack).addToBackStack("6").commit();
        Bundle b = new Bundle();
        // LiveTracking receives the coordinates as strings under "Lat" and "Lon", and the vehicle
        // ID under "id".
        b.putString("Lat", Latitude);
        b.putString("Lon", Longitute);
        b.putInt("id", vehicleID);

        try {
            // The ID is also stored as text under "VehID" in the shared preferences file. commit()
            // writes it synchronously, replacing any earlier value.
            editor = sp.edit();
            editor.remove("VehID");
            editor.putString("VehID", vehicleID + "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        liveTrack.setArguments(b);

    }

}
