/*
 * Drives sign-in. onCreate reads stored preferences and, when a registration id exists,
 * revalidates the session with a checkLicense request. A button press validates the form,
 * registers with Google Cloud Messaging in registerInBackgroundTask, then chains LoginTask with
 * the new id. LoginTask sends a pipe-delimited request through SocketConnection and parses the
 * JSON array reply. On "Valid" it saves UserID, UserName and regID, then opens MainActivity. The
 * fields userName, password and regID are filled before the tasks read them, so this order must
 * hold.
 */
package com.taltator.vts24.vts.Main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.taltator.vts24.vts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {

    /**
     * Written by registerInBackgroundTask on its worker thread, then saved under regID after a
     * valid reply.
     */
    String regID = null;
    TelephonyManager mngr;
    EditText edUsername, edPassword;
    Button btnLogin;
    ProgressDialog progressDialog;

    String spUserid, spUsername, spRegisterid, userName, password;

    String status;

    Animation animLogin = null;

    RelativeLayout rLogin;

    SharedPreferences sharedPreferences;

    Boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The dialog appears only when NetworkUtil returns this exact text. onCreate continues
        // either way.
        status = NetworkUtil.getConnectivityStatusString(this);  // NetworkUtil Class
        if (status.equals("Not connected to Internet")) {
            NetworkCheck.onCreateDialog(this);
        }
        // GcmBroadcastReceiver reads this same file to decide whether pushes are handled.
        sharedPreferences = getApplicationContext().getSharedPreferences("R.strings.storeIdPw", MODE_PRIVATE);


        animLogin = AnimationUtils.loadAnimation(this, R.anim.animatio_login);

        rLogin = (RelativeLayout) findViewById(R.id.relativeLogin);
        rLogin.setAnimation(animLogin);

        mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mngr.getDeviceId();
        // The same device id is sent as the fifth field of the Login request.
        Log.e("IMEI", mngr.getDeviceId() + "");


        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a task chain runs. The tasks dismiss
        // it themselves.
        progressDialog.setCancelable(false);

        edUsername = (EditText) findViewById(R.id.edUsername);
        edPassword = (EditText) findViewById(R.id.edPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);


        spUserid = sharedPreferences.getString("UserID", null);
        spUsername = sharedPreferences.getString("UserName", null);
        spRegisterid = sharedPreferences.getString("regID", null);
        // A stored regID marks an earlier successful login, so the session is checked without
        // waiting for the form.
        if (spRegisterid != null) {

            new LoginTask().execute("checkLicense");//checkLicense
        }

    }

    /**
     * Fields are trimmed before the empty check, so a name of only spaces counts as empty. Login
     * runs in two steps: push registration first, then LoginTask with the new id.
     */
    public void btnLogin(View view) {
        isClicked = true;
        if (NetworkUtil.getConnectivityStatusString(this).equals("Not connected to Internet")) {
            NetworkCheck.onCreateDialog(this);
        } else {


            userName = edUsername.getText().toString().trim();
            password = edPassword.getText().toString().trim();

            if (userName.equals(""))

                edUsername.setError("Please enter user name");
            else if (password.equals(""))
                edPassword.setError("Please enter password");
            else {

                new registerInBackgroundTask().execute();
            }

        }
    }



    /**
     * Sends one request on a background thread and handles the reply on the UI thread. params[0]
     * is either "checkLicense" or a registration id.
     */
    public class LoginTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            Log.e("register", params[0]);

            SocketConnection socketConnection = new SocketConnection();
            String Message;
            String result;

            if (params[0].equals("checkLicense")) {
                // Example: stored id 12 and name abc give "checkLicense|12|abc|".
                Message = "checkLicense|" + spUserid + "|" + spUsername + "|";
                result = socketConnection.EstablishConnection(Message);
            } else {
                // Example: user abc, password x1, registration id R and device id D give
                // "Login|abc|x1|R|D|android|".
                Message = "Login|" + userName + "|" + password + "|" + params[0] + "|" + mngr.getDeviceId() + "|android|";
                result = socketConnection.EstablishConnection(Message);
                Log.e("response", result);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rLogin.clearAnimation();
            progressDialog.setMessage("Waiting for authentication.");
            // On the login path registerInBackgroundTask has already shown the dialog, so it is
            // shown here only when it is not yet up.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String Result) {
            super.onPostExecute(Result);


            progressDialog.dismiss();
            Log.e("json Result", Result);

            try {
                // These two replies count as connection failures. Any other reply must be a JSON
                // array, otherwise the catch below shows the same dialog.
                if (Result.equals("Server Break") || Result.equals("Sorry Fail to connect")) {
                    MessageDialog.onCreateDialog(LoginActivity.this);
                }
                 else {

                    JSONArray arr = new JSONArray(Result);

                    // Each element is handled on its own, so a reply with several objects can
                    // raise several toasts or dialogs.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.getJSONObject(i);

                        String validate = object.getString("result");
                        if (validate.equals("Valid")) {
                            String id = object.getString("userid");
                            String Name = object.getString("username");

                            Log.e("idname", id + Name);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("UserID",id+"");
                            editor.putString("UserName",Name+"");
                            // On the checkLicense path regID is still null here, so the text
                            // "null" is saved. That value is non-null, so the next launch again
                            // runs checkLicense.
                            editor.putString("regID",regID+"");
                            editor.commit();

                            // Finishing removes the login screen, so Back from MainActivity does
                            // not return to it.
                            LoginActivity.this.finish();
                            Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(homeIntent);


                        } else if (validate.equals("Invalid")) {
                            Toast.makeText(getApplicationContext(), "Invalid user", Toast.LENGTH_LONG).show();
                        } else if (validate.equals("LicenseExpired")) {
                            Toast.makeText(getApplicationContext(), "Your Licence Expired", Toast.LENGTH_LONG).show();
                        } else if (validate.equals("InActive")) {

                            AlertDialog.Builder alBuilder = new AlertDialog.Builder(LoginActivity.this);
                            alBuilder.setTitle("Message");
                            alBuilder.setMessage("Your account payment is due,please contact supplier.");
                            alBuilder.setCancelable(false);
                            alBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            AlertDialog alertDialog = alBuilder.create();
                            alertDialog.show();

                        } else
                            Toast.makeText(getApplicationContext(), validate, Toast.LENGTH_LONG).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ExceptionLogin :", e.getMessage() + "");
                MessageDialog.onCreateDialog(LoginActivity.this);
            }
        }

    }

    /**
     * Gets a registration id for the sender id from ContextURL, then hands it to LoginTask.
     */
    public class registerInBackgroundTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String SENDER_ID=ContextURL.getSenderID();
            try {
                Log.e("2***************************", "going in background");
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                // If register throws, regID keeps its previous value, which is null until a
                // registration succeeds.
                regID = gcm.register(SENDER_ID);
            } catch (Exception e) {
                Log.e("In registerInBackground", e.getMessage() + "");
                e.printStackTrace();
            }
            return regID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Waiting for authentication.");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String registrationID) {
            Log.e("registrationId***************************", registrationID + "");
            if (registrationID != null) {
                // The progress dialog stays up and LoginTask reuses it.
                new LoginTask().execute(registrationID);//normal
            } else {
                // Registration failed: tell the user, who may try again
                progressDialog.dismiss();
                MessageDialog.onCreateDialog(LoginActivity.this);
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
