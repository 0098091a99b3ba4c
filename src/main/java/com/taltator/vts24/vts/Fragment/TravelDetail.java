/*
 * Lists a vehicle's travel summary, one row per entry, for a date range passed in the fragment
 * arguments. onCreateView sets the host activity's title, reads the vehicle id and dates, binds
 * the list to a TravelAdapter and starts getTraveldetailTask. That task sends one "TravelDetail"
 * request over the socket connection and adds one adapter row for each object of the JSON array it
 * gets back.
 */
package com.taltator.vts24.vts.Fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltator.vts24.vts.Adapter.TravelAdapter;
import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetail extends Fragment {

    View rootView;
    ListView lv_TravelDetailList;
    TravelAdapter adapter;

    /**
     * Scratch values for the row being parsed; each loop pass overwrites them before handing them
     * to the adapter.
     */
    String DATE,DISTANCE, RUNNING, IDLE, STOP, INACTIVE, AVRAGE, MAXSPEED, ALERT, VEHICLE_NUMBER,COMPANY,Vehicle_type;
    private int VehId;
    String fromDate = "",toDate = "";

    ProgressDialog progressDialog;

    ImageView imgAnimation;
    Animation anim;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.travel_detail_fragment,container,false);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Travel Detail");

        // Without arguments the id is 0 and both dates are null, which the request token spells as
        // "TravelDetail|0|null|null|".
        VehId = getArguments() != null ? getArguments().getInt("vehicle_id") : 0;
        fromDate = getArguments() != null ? getArguments().getString("fromdate"): null;
        toDate = getArguments() != null ? getArguments().getString("todate"): null;
        initializevariable();
        return rootView;
    }

    private void initializevariable(){
        lv_TravelDetailList = (ListView)rootView.findViewById(R.id.lv_TravelDetailList);

        imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
        imgAnimation.setAnimation(anim);

        adapter = new TravelAdapter(getActivity());
        progressDialog = new CustomProgressDialog(getActivity());

        // The adapter is attached before the task starts, so rows added in onPostExecute go to the
        // adapter the list already uses.
        lv_TravelDetailList.setAdapter(adapter);

        // Started last, since onPreExecute needs the animation and dialog made above.
        new getTraveldetailTask().execute();
    }

    /**
     * Takes no arguments; the vehicle id and dates come from the fragment fields.
     */
    public class getTraveldetailTask  extends AsyncTask<String,String,String>
    {

        @Override
        protected String doInBackground(String... params) {

            SocketConnection socketConnection = new SocketConnection();

            // For VehId 7, fromDate "F" and toDate "T" the token is "TravelDetail|7|F|T|".
            String token = "TravelDetail"+"|" +VehId + "|" +fromDate + "|" + toDate + "|";

            String response = socketConnection.EstablishConnection(token);
            Log.e("response Travel",response);

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.start();
            progressDialog.show();
        }

        /**
         * Stops the loading indicators, then turns each array element into one adapter row in
         * array order.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            Log.e("JSON Result",s);

            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            try {
                // If parsing fails partway, rows already added stay in the adapter and the error
                // is only logged.
                JSONArray arr = new JSONArray(s);
                for (int i = 0;i < arr.length();i++)
                {
                    JSONObject object  = arr.getJSONObject(i);
                    // All twelve keys must be present; getString throws JSONException on a missing
                    // key, which ends the loop at that object.
                    DATE = object.getString("DATE");
                    DISTANCE = object.getString("RUNNINGDISTANCE");
                    RUNNING =  object.getString("RUNNINGTIME");
                    IDLE  =  object.getString("IDLETIME");
                    STOP = object.getString("STOPTIME");
                    INACTIVE = object.getString("INACTIVETIME");
                    AVRAGE = object.getString("AVGSPEED");
                    MAXSPEED = object.getString("MAXSPEED");
                    ALERT = object.getString("ALERT");
                    VEHICLE_NUMBER = object.getString("VEHICLE_NUMBER");
                    COMPANY = object.getString("COMPANY");
                    Vehicle_type = object.getString("VEHICLETYPE");

                    adapter.addData(DATE, DISTANCE,RUNNING,IDLE,STOP,INACTIVE,AVRAGE,MAXSPEED,ALERT,VEHICLE_NUMBER,COMPANY,Vehicle_type);
                }
            }catch (JSONException e)
            {
                Log.e("Errore in TravelDetail----------"+e,"");
                e.printStackTrace();
            }

        }
    }
}
