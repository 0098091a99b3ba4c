/*
 * Loads and lists alerts for the vehicle_id passed in the fragment arguments. On every resume it
 * checks connectivity and, when online, runs getAlertdataTask, which sends "Alert|<id>|" through
 * SocketConnection off the main thread. The reply is parsed on the main thread as a JSON array,
 * and its objects fill the AlertDetailAdapter row by row. onCreateView must run first, because it
 * creates the list view and the adapter that the task uses.
 */
package com.taltator.vts24.vts.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.taltator.vts24.vts.Adapter.AlertDetailAdapter;
import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the alert list of a vehicle.
 */
public class Alert extends Fragment{

    ListView lv;
    AlertDetailAdapter adapter;
    SharedPreferences sharedPreferences;
    String VehicleNo;
    String AlertDateTime;
    String AlertType;
    String Location;
    String Category_id;
    String status;
    ViewGroup root;
    int vehicle_id;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        root= (ViewGroup) inflater.inflate(R.layout.activity_alert, container, false);

        // The status is read here for the dialog, and read again on each resume.
        status = NetworkUtil.getConnectivityStatusString(getActivity());

        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Alert");

        if(status.equals("Not connected to Internet")){
            NetworkCheck.onCreateDialog(getActivity());
        }
        sharedPreferences = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);

        lv = (ListView) root.findViewById(R.id.alertListview);
        adapter = new AlertDetailAdapter(getActivity());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Missing arguments and a missing key both give 0, and the request is still sent with
            // id 0.
            vehicle_id=getArguments()!=null?getArguments().getInt("vehicle_id"):0;
            status = NetworkUtil.getConnectivityStatusString(getActivity());
            if(status.equals("Not connected to Internet")){
                Toast.makeText(getActivity(),"Internet Connection Not Available",Toast.LENGTH_LONG).show();
                NetworkCheck.onCreateDialog(getActivity());
            }else {
                // The id reaches the task as a string, so 42 becomes "42", which doInBackground
                // places between the pipes.
                new getAlertdataTask().execute(vehicle_id+"");
                }
        }catch (Exception e){
            // Any failure in this block is printed, and the resume carries on without sending a
            // request.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the request on a background thread and hands the raw reply to onPostExecute on the main
     * thread. Each request needs a new instance, because an AsyncTask executes only once.
     */
    public class getAlertdataTask extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            SocketConnection socketConnection=new SocketConnection();
            Log.d("Token",""+params[0]);
            String Token="Alert|"+params[0]+"|";
            String response=socketConnection.EstablishConnection(Token);
            Log.e("response",response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Parsing happens before adapter.clear(), so a reply that is not a JSON array
                // throws here and the old rows stay on screen. A valid empty array clears the list
                // and adds nothing.
                JSONArray array=new JSONArray(s);
                adapter.clear();

                for(int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    // These fields are overwritten for each object. A missing key makes getString
                    // throw, which ends the loop while the rows already added are kept.
                    VehicleNo=object.getString("VEHICLENO");
                    AlertDateTime=object.getString("ALERTDATE");
                    AlertType=object.getString("ALERT");
                    Location=object.getString("LOCATION");
                    Category_id=object.getString("CATEGORY");
                    lv.setAdapter(adapter);
                    adapter.addData(VehicleNo,AlertDateTime,AlertType,Location,Category_id);
                }
                 } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
