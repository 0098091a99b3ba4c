/*
 * Shows the stops one vehicle made between two dates as a list. onCreateView reads the vehicle id
 * and the date strings from the fragment arguments and builds the views, then starts
 * getStopdetailTask. That task sends a pipe-separated StoppageDetail request over SocketConnection
 * on a background thread. Its onPostExecute parses the JSON reply and splits the packed stop
 * strings into one StopAdapter row per stop, each with a flag or numbered marker image. It shows
 * the no-data text instead when there is no usable coordinate, and a progress dialog and an
 * animation cover the wait between the two callbacks.
 */
package com.taltator.vts24.vts.Fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.vts24.vts.Adapter.StopAdapter;
import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopDetail extends Fragment {

    /**
     * Vehicle to report on. Set from the "vehicle_id" argument, or 0 when the fragment has no
     * arguments, and read by the background task.
     */
    private int Vehid;
    View rootView;
    ListView lv_StopDetailList;
    ProgressDialog progressDialog;
    Animation anim;
    ImageView imgAnimation;
    StopAdapter adapter;
    String LOCATION, STOP, ArrTime, DepTime, DURATION, DISTANCE, AVRAGE, ALERT;
    /**
     * Passed unchanged into the request token. StopReport supplies them as the text of its date
     * buttons, in dd-MM-yyyy HH:mm:ss form.
     */
    String fromDate = "", toDate = "";
    TextView txtNoDataAvalable;
    /**
     * Filled from the JSON reply in onPostExecute. Each JSON element overwrites them, so only the
     * last element's values are used when the rows are built.
     */
    String Location = null,Parkingtime = null,Arrival = null,Departure = null,Vehicleno = null,Duration = null,Distance = null,Speed = null,Alert = null,TotalStop = null;
    /**
     * Image resource id for the row about to be added, recomputed for every stop.
     */
    int iStopImageId = 0;
    public StopDetail() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stop_detail_fragment, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Stoppage Detail");

        // All three values come from the Bundle set by the caller. They must be read before
        // initializevariable, because that method starts the task that puts them in the token.
        Vehid = getArguments() != null ? getArguments().getInt("vehicle_id") : 0;
        fromDate = getArguments() != null ? getArguments().getString("fromdate") : null;
        toDate = getArguments() != null ? getArguments().getString("todate") : null;
        initializevariable();
        return rootView;
    }


    private void initializevariable() {
        lv_StopDetailList = (ListView) rootView.findViewById(R.id.lv_StopDetailList);

        // A new adapter for each view creation; rows are added to it only in onPostExecute.
        adapter = new StopAdapter(getActivity());

        // create a progress dialog object
        progressDialog = new CustomProgressDialog(
                getActivity());


        imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
        imgAnimation.setAnimation(anim);

        txtNoDataAvalable = (TextView) rootView.findViewById(R.id.txtNoDataAvalable);

        // The request starts as soon as the views exist. The AsyncTask callbacks run on the UI
        // thread and use the views found above.
        new getStopdetailTask().execute();
    }


    public class getStopdetailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String response = null;
            SocketConnection socketConnection = new SocketConnection();


            // Fields are joined by '|' with a trailing '|'; for example, vehicle 12 gives
            // "StoppageDetail|12|<from>|<to>|".
            String token = "StoppageDetail" + "|" + Vehid + "|" + fromDate + "|" + toDate + "|";


            // The raw reply string is handed to onPostExecute as it is, and parsing happens there
            // on the UI thread.
            response = socketConnection.EstablishConnection(token);

            return response;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the animation and dialog are visible
            // for the whole request.
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.start();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so the dialog goes away even when the parsing below throws.
            progressDialog.dismiss();
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            try {

                // An empty array leaves LatLon null, which falls through to the no-data branch.
                JSONArray jsonArray = new JSONArray(s);
                String LatLon = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LatLon = jsonObject.getString("LATLON");
                    Vehicleno = jsonObject.getString("VEHICLENO");
                    Alert = jsonObject.getString("NOOFALERT");
                    Arrival = jsonObject.getString("ARRIVAL");
                    Departure = jsonObject.getString("DEPARTURE");
                    Parkingtime = jsonObject.getString("PARKINGTIME");
                    Duration = jsonObject.getString("DURATION");
                    Distance = jsonObject.getString("DISTANCE");
                    Speed = jsonObject.getString("SPEED");
                    Location = jsonObject.getString("LOCATION");
                }
            // The first comma-separated value of LatLon must parse as a number. A value of exactly
            // 0 there counts as no data. An empty or non-numeric value throws NumberFormatException,
            // caught below with the JSONException.
            if (LatLon != null && Double.parseDouble(LatLon.split(",")[0]) != 0) {
                // Hidden with INVISIBLE rather than GONE, because the no-data branch below tests
                // for INVISIBLE before showing it again.
                if(txtNoDataAvalable.getVisibility() == View.VISIBLE)
                    txtNoDataAvalable.setVisibility(View.INVISIBLE);

                    // stops are separated by '>', values within a stop by '@'
                    String[] sAllLatLonArr = LatLon.split(">");
                    // Location is split on '>' like LatLon and indexed by the same stop number, so
                    // it needs at least as many '>' pieces as LatLon.
                    String[] sAllLocation = Location.split(">");

                    // One adapter row per '>' piece of LatLon; for example, three pieces give
                    // stops 0, 1 and 2.
                    for (int i = 0; i < sAllLatLonArr.length; i++) {
                    String[] sTempLocation = sAllLocation[i].split("@");

                    // The remaining columns are split on '@' and indexed by the stop number i, so
                    // each must hold at least as many '@' pieces as there are stops.
                    String[] sTempParking = Parkingtime.split("@");
                    String[] sTempArrival = Arrival.split("@");
                    String[] sTempDeparture = Departure.split("@");
                    String[] sTempDuration = Duration.split("@");
                    String[] sTempDistance = Distance.split("@");
                    String[] sTempSpeed = Speed.split("@");

                    String sLocation = null;
                    // split always returns at least one element, so this loop runs at least once
                    // and sets both iStopImageId and sLocation. Afterwards sLocation holds the
                    // last '@' piece of this stop's location.
                    for (int j = 0; j < sTempLocation.length; j++) {
                        // The first stop gets the green flag drawable and the last stop the finish
                        // flag. Each stop in between gets the mipmap named "red" plus its index,
                        // so with three stops, stop 1 uses "red1". A single stop gets the green
                        // flag, because this branch is tested first.
                        if(i == 0){
                            iStopImageId = getResources().getIdentifier("flag_green_tool", "drawable", getActivity().getPackageName());
                        } else if(i == sAllLatLonArr.length-1 ){
                            iStopImageId = getResources().getIdentifier("flag_finish_tool","drawable",getActivity().getPackageName());
                        } else {
                            iStopImageId = getResources().getIdentifier("red" + i, "mipmap", getActivity().getPackageName());
                        }
                        sLocation = sTempLocation[j];
                        // The last stop's departure is shown as "-".
                        if(i == sAllLatLonArr.length-1)
                        sTempDeparture[i] = "-";
                    }
                         // Rows are appended in stop order, with the same vehicle number and alert
                         // count on every row.
                         adapter.addData(Vehicleno, Alert, sTempDeparture[i], sTempArrival[i], sTempParking[i], sTempDistance[i], sTempDuration[i],sTempSpeed[i],sLocation, iStopImageId);
                    }
                // Attached only after every stop row has been added.
                lv_StopDetailList.setAdapter(adapter);
            } else {

                // Also reached when the first latitude value parses to exactly 0.
                if(txtNoDataAvalable.getVisibility() == View.INVISIBLE)
                    txtNoDataAvalable.setVisibility(View.VISIBLE);

            }
            } catch (JSONException | NumberFormatException e) {
                // Reports the failure as a toast holding the exception message. setAdapter is not
                // reached in that case, so the list shows no rows.
                Toast.makeText(getActivity(), "Exception :"+e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }
}
