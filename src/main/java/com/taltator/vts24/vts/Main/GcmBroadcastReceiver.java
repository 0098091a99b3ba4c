/*
 * Passes each incoming push intent to GcmIntentService while holding a wake lock, but only once a
 * user has logged in. It detects a login by a UserName in the preferences that LoginActivity
 * writes on a valid reply. Otherwise the intent is dropped.
 */
package com.taltator.vts24.vts.Main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    SharedPreferences sharedPreferences;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
try {
    Log.e("Call Broadcast", "Call Broadcast");
    // This literal file name must match the one LoginActivity writes to, or the UserName check
    // never sees a login.
    sharedPreferences = context.getApplicationContext().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);

    String spUsername = sharedPreferences.getString("UserName", null);

    if (spUsername != null) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);

    }
}catch (Exception e){
    e.printStackTrace();
}
    }
}
