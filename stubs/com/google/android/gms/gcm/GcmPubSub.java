// Stand-in for Google Play services' GcmPubSub, written for this project: only the members the app
// calls. No push service is asked; each subscription is accepted and written to the log.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {

    private static final String TAG = "GcmPubSub";

    private static GcmPubSub instance;

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Log.i(TAG, "subscribe " + topic + " for " + registrationToken);
    }
}
