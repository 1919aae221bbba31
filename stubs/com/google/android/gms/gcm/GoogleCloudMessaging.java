// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging). Push delivery needs
// Google's server, which can't be had here: register makes a token from its input (on the main thread it throws
// IOException "MAIN_THREAD", as GCM's blocking register does), and getMessageType reads the intent's
// "message_type" extra (default: a plain "gcm" message).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        // Built locally, so register("1", "2") gives "token-1,2". The real id comes from Google's
        // server.
        return "token-" + String.join(",", senderIds);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
