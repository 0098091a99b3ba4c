/*
 * Shows a fleet summary of vehicle counts per state (total, running, idle, inactive, no data,
 * stop) and opens a filtered detail list when a count is tapped. onCreateView wires the six count
 * labels to onClick. onActivityCreated attaches the loading animation and keeps the fragment
 * manager. Each onResume starts getDashboardDataTask when a connection is reported. The task sends
 * a "Dashboard|" request with the stored user ID through SocketConnection, parses the reply into
 * the six count fields, and setDashboarddata writes them into the labels. onClick reads the same
 * count fields to choose between a toast and a DashboardDetail transaction, and passes the chosen
 * state under the "status" key.
 */
package com.taltator.vts24.vts.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.vts24.vts.Main.MainActivity;
import com.taltator.vts24.vts.Main.NetworkCheck;
import com.taltator.vts24.vts.Main.NetworkUtil;
import com.taltator.vts24.vts.Main.SocketConnection;
import com.taltator.vts24.vts.R;
import com.taltator.vts24.vts.widgets.CircleLayout;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends Fragment implements View.OnClickListener{

    CircleLayout mCircleLayout;
    TextView tvCenter, txtRunning, txtTotal, txtIdle,txtInactive, txtNodata, txtStop;
    ProgressBar progressBar = null;
    /**
     * Start offset of the enlarged span in each label. setDashboarddata resets it to 0 because
     * every label text begins with its count.
     */
    int countStart = 0;
    Animation anim;
    ImageView ivCircle;
    /**
     * The six counts are kept as the strings received from the server and stay null until a reply
     * parses. status holds the latest connectivity text.
     */
    String userid, RUNNING, INACTIVE, IDLE, TOTAL, NODATA, STOP,status;
    /**
     * Assigned in onActivityCreated. onClick depends on it, so the count labels only work once
     * that callback has run.
     */
    FragmentManager fragmentManager = null;
    Timer timer = null;
    Boolean check = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.dashboard, container, false);

        // Connectivity is read here for the dialog, and again on each resume. The check only
        // works if NetworkUtil returns exactly this text.
        status = NetworkUtil.getConnectivityStatusString(getActivity());
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Dashboard");
        if(status.equals("Not connected to Internet")){
            NetworkCheck.onCreateDialog(getActivity());
        }


        mCircleLayout = (CircleLayout)rootView.findViewById(R.id.cl_container);
        // Receives the loading animation in onActivityCreated, which is cleared when a usable
        // reply arrives.
        ivCircle = (ImageView)rootView.findViewById(R.id.imgCircle);

        // The preferences file that DashboardDetail also reads. The stored user ID is sent as-is
        // in every request.
        SharedPreferences uid = getActivity().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
        userid = uid.getString("UserID", "");

        txtTotal = (TextView)rootView.findViewById(R.id.txtTotal);
        txtRunning = (TextView)rootView.findViewById(R.id.txtRunning);
        txtIdle = (TextView)rootView.findViewById(R.id.txtIdle);
        txtInactive = (TextView)rootView.findViewById(R.id.txtInactive);
        txtNodata = (TextView)rootView.findViewById(R.id.txtNodata);
        txtStop = (TextView) rootView.findViewById(R.id.txtStop);

        // All six labels share this fragment as their listener, and onClick branches on the view
        // id.
        txtTotal.setOnClickListener(this);
        txtRunning.setOnClickListener(this);
        txtIdle.setOnClickListener(this);
        txtInactive.setOnClickListener(this);
        txtNodata.setOnClickListener(this);
        txtStop.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // A new detail fragment is built on every click, but only the branches that commit a
        // transaction use it.
        DashboardDetail dashboardDetail = new DashboardDetail();
        Bundle b;
        Bundle brunning;
        Bundle bInactive;
        Bundle bIdle;
        Bundle bNodata;
        Bundle bStop;

        // A count of "0" shows a toast instead of opening an empty list. TOTAL always opens. The
        // test is on the count text exactly as received; before any counts arrive, every count
        // opens its list.
        switch (v.getId())
        {
            case R.id.txtTotal:
                // The new fragment replaces whatever is in frame_container and goes on the back
                // stack, so Back returns here and onResume fetches again. The arguments are
                // attached after commit(), which only schedules the transaction, so they are in
                // place before DashboardDetail reads them.
                fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                b = new Bundle();
                // DashboardDetail treats "TOTAL" as all vehicles and sends no state filter for it.
                b.putString("status","TOTAL");
                dashboardDetail.setArguments(b);
                break;

            case R.id.txtRunning:
                // Putting the constant first keeps a null count from throwing.
                if("0".equals(RUNNING)){
                    Toast.makeText(getActivity(),"NO Data Available", Toast.LENGTH_LONG).show();
                }
                else{
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                    brunning = new Bundle();
                    brunning.putString("status","RUNNING");
                    dashboardDetail.setArguments(brunning);
                }
                break;

            case R.id.txtNodata:
                if("0".equals(NODATA)){
                    Toast.makeText(getActivity(),"NO data available.", Toast.LENGTH_LONG).show();
                }
                else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("13").commit();
                    bNodata = new Bundle();
                    bNodata.putString("status","NODATA");
                    dashboardDetail.setArguments(bNodata);
                }
                break;

            case R.id.txtInactive:
                if("0".equals(INACTIVE)){
                    Toast.makeText(getActivity(),"NO Data Available", Toast.LENGTH_LONG).show();
                }
                else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("12").commit();
                    bInactive = new Bundle();
                    bInactive.putString("status","INACTIVE");
                    dashboardDetail.setArguments(bInactive);
                }
                break;

            case R.id.txtIdle:
                if("0".equals(IDLE)){
                    Toast.makeText(getActivity(),"NO Data Available", Toast.LENGTH_LONG).show();
                }
                else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                    bIdle = new Bundle();
                    bIdle.putString("status","IDLE");
                    dashboardDetail.setArguments(bIdle);
                }
                break;

            case R.id.txtStop:
                if("0".equals(STOP)){
                    Toast.makeText(getActivity(),"NO data available.", Toast.LENGTH_LONG).show();
                }
                else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("14").commit();
                    bStop = new Bundle();
                    bStop.putString("status","STOP");
                    dashboardDetail.setArguments(bStop);
                }
                break;

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so ivCircle already exists when the animation is attached to
        // it.
        super.onActivityCreated(savedInstanceState);

        anim = AnimationUtils.loadAnimation(getActivity(),R.anim.dashboard_loading);
        // Attached here so that onPostExecute can restart it and later clear it.
        ivCircle.setAnimation(anim);
        // This is the manager that holds this fragment, so the detail screen replaces it in the
        // same container.
        fragmentManager = getFragmentManager();

    }

    @Override
    public void onResume() {
        // Runs on first display and again on every return, for example Back from DashboardDetail,
        // so the counts are refetched each time.
        super.onResume();

        try {

        status = NetworkUtil.getConnectivityStatusString(getActivity());
        if(status.equals("Not connected to Internet")){
            Toast.makeText(getActivity(), "Internet Connection Not Available", Toast.LENGTH_LONG).show();
            NetworkCheck.onCreateDialog(getActivity());
        }
        else {
            // A new task instance is needed for each fetch because an AsyncTask can execute only
            // once.
            new getDashboardDataTask().execute(userid);
        }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

   /**
    * Fetches the counts off the main thread and applies them on the main thread. The only
    * parameter is the user ID, at index 0.
    */
   public class getDashboardDataTask extends AsyncTask<String, Integer, String>{
        /**
         * Holds the reply. It stays null when EstablishConnection throws, and that null is what
         * gets returned.
         */
        String response;

        @Override
        protected String doInBackground(String... params) {

            SocketConnection socketConnection = new SocketConnection();
            // The user ID follows the prefix with no trailing separator. For example, ID "42"
            // produces "Dashboard|42".
            String token = "Dashboard|"+params[0];

            try{
                response = socketConnection.EstablishConnection(token);
                Log.d("error",response);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return response;
        }

       @Override
       protected void onPostExecute(String result) {
           super.onPostExecute(result);
           // Restarts the loading animation. It is cleared only when the reply is not the failure
           // text, so after a failed connection the circle keeps moving.
           anim.start();

           // The failure text from SocketConnection is compared exactly. Any other reply is
           // treated as JSON.
           if(!result.equals("Sorry Fail to connect")) {

               ivCircle.clearAnimation();
               Log.e("JSON", result);

               try {
                   // The reply is a JSON array of objects that carry the six count keys. Each
                   // object overwrites the fields, so with two objects only the second one's
                   // counts remain. An empty array leaves the earlier values in place.
                   JSONArray arr = new JSONArray(result);

                   for (int i = 0; i < arr.length(); i++) {
                       JSONObject object = arr.getJSONObject(i);

                       // getString throws JSONException when a key is missing. Fields assigned
                       // before that key keep their new values, and the rest keep their old ones.
                       RUNNING = object.getString("runningvehicle");
                       STOP = object.getString("stopvehicle");
                       INACTIVE = object.getString("inactivevehicle");
                       IDLE = object.getString("idlevehicle");
                       NODATA = object.getString("nodatavehicle");
                       TOTAL = object.getString("totalvehicle");
                   }

                   // Runs only when the reply parsed, and only once some counts have arrived.
                   if (TOTAL != null) {
                       setDashboarddata();
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       }


       /**
        * The lint suppression covers setTextAlignment, which needs a newer API level than the app
        * may target.
        */
       @SuppressLint("NewApi")
       public void setDashboarddata(){

           countStart = 0;
           // Each label becomes the count, a newline, then the label, with only the count
           // enlarged. For example, TOTAL "125" gives "125\nTotal" with the span covering 0..3.
           String totalCount = TOTAL;
           int totalEnd = totalCount.length();

           String totalLabel = "Total";

           Spannable totalText = new SpannableString(totalCount +"\n"+ totalLabel);
           // AbsoluteSizeSpan(50) sets the size in pixels, not dp, so the count's apparent size
           // varies with screen density.
           totalText.setSpan(new AbsoluteSizeSpan(50), countStart, totalEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           // Only the total label has its alignment set in code.
           txtTotal.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
           txtTotal.setText(totalText);



           String runningCount = RUNNING;
           // Each span ends at the count's length, so counts with any number of digits are fully
           // enlarged and the newline and label keep the view's text size.
           int runningEnd = runningCount.length();
           String runningLabel = "Running";
           Spannable runningText = new SpannableString(runningCount+"\n"+runningLabel);
           runningText.setSpan(new AbsoluteSizeSpan(50), countStart, runningEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           txtRunning.setText(runningText);

           String inactiveCount = INACTIVE;
           int inactiveEnd = inactiveCount.length();
           String inactiveLabel="Inactive";
           Spannable inactiveText = new SpannableString(inactiveCount+"\n"+inactiveLabel);
           inactiveText.setSpan(new AbsoluteSizeSpan(50), countStart, inactiveEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           txtInactive.setText(inactiveText);

           String idleCount = IDLE;
           int idleEnd = idleCount.length();
           String idleLabel="Idle";
           Spannable idleText = new SpannableString(idleCount+"\n"+idleLabel);
           idleText.setSpan(new AbsoluteSizeSpan(50), countStart, idleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           txtIdle.setText(idleText);

           String noDataCount = NODATA;
           int noDataEnd = noDataCount.length();
           String noDataLabel="No Data";
           Spannable noDataText = new SpannableString(noDataCount+"\n"+noDataLabel);
           noDataText.setSpan(new AbsoluteSizeSpan(50), countStart, noDataEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           txtNodata.setText(noDataText);

           String stopCount = STOP;
           int stopEnd = stopCount.length();
           String stopLabel="Stop";
           Spannable stopText = new SpannableString(stopCount+"\n"+stopLabel);
           stopText.setSpan(new AbsoluteSizeSpan(50), countStart, stopEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           txtStop.setText(stopText);
       }

   }

}
