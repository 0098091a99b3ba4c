/*
 * Shows the latest logged state of one tracked device, chosen by its IMEI. When the connectivity
 * check passes, the fragment binds its views and runs getSystemlogdataTask with "getIMEI", which
 * asks the socket server for the user's IMEI list and loads it as suggestions into the search box.
 * Picking a suggestion stores it in IMEI and runs the task again with "IMEI", which requests
 * "Systemlog" data for that device. That reply is parsed from a JSON array into the string fields,
 * and setSystemLogData copies them to the text views. The background request and the UI callbacks
 * share the fragment's fields, so the views must be bound before any task runs.
 */
package com.taltator.vts24.vts.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltator.vts24.vts.Main.CustomProgressDialog;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemLogReport extends Fragment implements AdapterView.OnItemClickListener {
    View rootView;
    AutoCompleteTextView actSearch;
    ProgressDialog progressDialog;

    ImageView imgAnimation;
    Animation anim;

    TextView txtcompany,txtbranch,txtvehicle,txtdevicemodel,txtsimno,txtimeino,txtlatitude,txtlongitude,txtignition,txtpower,txtspeed,
            txtodometer,txtdataactualtime,txtdatareceivetime,txtstatus;

    /**
     * Values for the device on display: the background thread reads IMEI, onPostExecute writes the
     * rest, and setSystemLogData reads them.
     */
    String IMEI,COMPANY,BRANCH,VEHICLE,DEVICEMODEL,SIMNO,IMEINO,LATITUDE,LONGITUDE,IGNITION,POWER,SPEED,ODOMETER,DATAACTUALTIME,DATARECEIVETIME,STATUS;

    ScrollView scrollView;

    String internetStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.system_log_fragmentnew, container, false);
        // Compared in initializevariable against one exact status string, so it must be read
        // before that call.
        internetStatus = NetworkUtil.getConnectivityStatusString(getActivity());
        initializevariable();
        return rootView;
    }

    /**
     * Without a connection only the network dialog is shown: no views are bound, no request starts
     * and the search box gets no click listener, so the screen stays as inflated.
     */
    private void initializevariable(){
        if (internetStatus.equals("Not connected to Internet"))
        {
            NetworkCheck.onCreateDialog(getActivity());
        }
        else {
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
            // Hidden until a device's data has been filled in.
            scrollView.setVisibility(View.INVISIBLE);

            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setCancelable(false);

            txtcompany = (TextView) rootView.findViewById(R.id.txtCompany);
            txtbranch = (TextView) rootView.findViewById(R.id.txtBranch);
            txtvehicle = (TextView) rootView.findViewById(R.id.txtVehicle);
            txtdevicemodel = (TextView) rootView.findViewById(R.id.txtDeviceModel);
            txtsimno = (TextView) rootView.findViewById(R.id.txtSimno);
            txtimeino = (TextView) rootView.findViewById(R.id.txtImei);
            txtlatitude = (TextView) rootView.findViewById(R.id.txtLatitude);
            txtlongitude = (TextView) rootView.findViewById(R.id.txtLongitute);
            txtignition = (TextView) rootView.findViewById(R.id.txtIgnition);
            txtpower = (TextView) rootView.findViewById(R.id.txtPower);
            txtspeed = (TextView) rootView.findViewById(R.id.txtSpeed);
            txtodometer = (TextView) rootView.findViewById(R.id.txtOdometer);
            txtdataactualtime = (TextView) rootView.findViewById(R.id.txtDataActualTime);
            txtdatareceivetime = (TextView) rootView.findViewById(R.id.txtDataReceiveTime);
            txtstatus = (TextView) rootView.findViewById(R.id.txtStatus);

            actSearch = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);

            imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
            // The same animation object is reattached and restarted by each task's onPreExecute.
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
            imgAnimation.setAnimation(anim);

            // Runs only after the views, the dialog and the animation are set, because
            // onPreExecute and onPostExecute use them.
            new getSystemlogdataTask().execute("getIMEI");

            actSearch.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen suggestion's text becomes the IMEI that doInBackground puts in the request.
        IMEI = actSearch.getText().toString();
        // Any argument other than "getIMEI" takes the system-log branch; "IMEI" only marks that.
        new getSystemlogdataTask().execute("IMEI");
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The argument picks which request is sent, and the first four characters of the reply pick
     * how it is shown.
     */
    public class getSystemlogdataTask extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... params) {
            // The user id is read from "UserID" in this preferences file and falls back to an
            // empty string, which gives the token "getIMEI||".
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
            String param_UserID = sharedPreferences.getString("UserID","");
            SocketConnection socketConnection = new SocketConnection();
            String token,response;
            if (params[0].equals("getIMEI"))
            {
                // For UserID "u1" the token is "getIMEI|u1|".
                token = params[0] + "|" + param_UserID + "|";
                response = socketConnection.EstablishConnection(token);
            }
            else
            {
                // IMEI is read from the fragment field set in onItemClick; for "123" the token is
                // "Systemlog|123|".
                token = "Systemlog" + "|" + IMEI + "|";
                response = socketConnection.EstablishConnection(token);
            }
            return response;
        }


        /**
         * Shows the loading animation and a non-cancelable dialog on the UI thread before the
         * request; onPostExecute dismisses both.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.start();

            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            // Shown for any reply; the IMEI branch and the JSON error path hide it again.
            scrollView.setVisibility(View.VISIBLE);

            // A reply starting with "IMEI" is the suggestion list; anything else is parsed as the
            // device JSON array.
            if (s.substring(0,4).equals("IMEI"))
            {
                scrollView.setVisibility(View.INVISIBLE);

                String Imeinumber[];
                // The leading tag is dropped. For "IMEI,123,456" the suggestions are "123" and "456".
                Imeinumber = s.split("\\,");
                Imeinumber = Arrays.copyOfRange(Imeinumber, 1, Imeinumber.length);

                for (int i = 0;i < Imeinumber.length;i++)
                    Log.e(""+i, Imeinumber[i]);

                ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, Imeinumber);
                // Suggestions appear after one typed character.
                actSearch.setThreshold(1);
                actSearch.setAdapter(adp);
            }
            else
            {
                Log.e("JSON",s);

                try {
                    JSONArray arr = new JSONArray(s);
                    // Each object overwrites the same fields, so with several objects only the
                    // last one is shown; an empty array changes nothing and the previous device's
                    // values are shown again.
                    for (int i = 0;i < arr.length();i++) {
                        JSONObject object = arr.getJSONObject(i);
                        COMPANY = object.getString("Company");
                        BRANCH = object.getString("Branch");
                        VEHICLE = object.getString("Vehicle");
                        DEVICEMODEL = object.getString("Device_model");
                        SIMNO = object.getString("Simno");
                        IMEINO = object.getString("Imei");
                        LATITUDE = object.getString("Latitude");
                        LONGITUDE = object.getString("Longitude");
                        IGNITION = object.getString("Ignition");
                        POWER = object.getString("Power");
                        SPEED = object.getString("Speed");
                        ODOMETER = object.getString("Odometer");
                        DATAACTUALTIME = object.getString("Data_actual_time");
                        DATARECEIVETIME = object.getString("Data_recived_time");
                        STATUS = object.getString("Status");
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e("Exception",e.getMessage());
                    // The fields still hold the previous device's values, or null: keep them hidden.
                    scrollView.setVisibility(View.INVISIBLE);
                    return;
                }
                // Reached only when the whole array parsed.
                setSystemLogData();
            }

        }


    }


    /**
     * Copies the parsed fields into their text views and then reveals the scroll view; it runs on
     * the UI thread when called from onPostExecute.
     */
    public void setSystemLogData(){
            txtcompany.setText(COMPANY);
            txtbranch.setText(BRANCH);
            txtvehicle.setText(VEHICLE);
            txtdevicemodel.setText(DEVICEMODEL);
            txtsimno.setText(SIMNO);
            txtimeino.setText(IMEINO);
            txtlatitude.setText(LATITUDE);
            txtlongitude.setText(LONGITUDE);
            txtignition.setText(IGNITION);
            txtpower.setText(POWER);
            txtspeed.setText(SPEED);
            txtodometer.setText(ODOMETER);
            txtdataactualtime.setText(DATAACTUALTIME);
            txtdatareceivetime.setText(DATARECEIVETIME);
            txtstatus.setText(STATUS);

        scrollView.setVisibility(View.VISIBLE);
    }
}
