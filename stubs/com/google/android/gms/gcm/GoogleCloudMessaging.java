// Stand-in for Google Cloud Messaging's client: the real one needs Google Play services, which no machine here has.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Returns "gcm-" + sender ids + "-" + package name; no server is asked. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        for (String id : senderIds) {
            if (id == null || id.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
        }
        return "gcm-" + String.join(",", senderIds) + "-" + context.getPackageName();
    }

    /** The intent's "message_type" extra, else MESSAGE_TYPE_MESSAGE. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
