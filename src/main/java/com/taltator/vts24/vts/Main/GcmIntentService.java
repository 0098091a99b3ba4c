package com.taltator.vts24.vts.Main;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.taltator.vts24.vts.R;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    public static final String TAG = "GCM Demo";

    private String sMsg = "";

    NotificationCompat.Builder mBuilder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static int notify_no = 0;

    NotificationManager mNotificationManager;


    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            Log.e("Handle Event", "Handle Event");
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types not
             * handled here are ignored.
             */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                        .equals(messageType)) {
                    createNotification("Send error" + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                    createNotification("Deleted messages on server "
                            + extras.toString());
                    // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {
                    // Post notification of received message.
                    for (int i = 0; i < 1; i++) {
                        Log.e(TAG,
                                "Working... " + (i + 1) + "/" + 1 + " @ "
                                        + SystemClock.elapsedRealtime());
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (extras.containsKey("Notification")) {
                        sMsg = extras.getString("Notification");
                    }
                    Log.e("Push Notification", "PushNotification");
                    createNotification(sMsg);
                    Log.e(TAG, "Received: " + extras.toString());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    public void createNotification(String msg) {
        try {
            Log.e("Notify", "createNotify");
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(this, Notification.class);
            notificationIntent.putExtra("msg", msg);
            PendingIntent contentIntent = PendingIntent
                    .getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.vts2)
                    .setContentTitle("Notification")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(true).setContentText(msg)
                    .setLights(Color.BLUE, 500, 500)
                    .setVibrate(new long[]{500, 500, 500, 500, 500})
                    .setSound(alarmSound);


            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(notify_no, mBuilder.build());


            // Store the notification message
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

            Log.e("GcmIntentServiceActivity", msg);
            Log.e("Insert Data", msg);
            dbHelper.insertNotification(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GcmIntentService - createNotification", e.getMessage() + "");
        }

    }
}
