// Stand-in for Google Play services' InstanceID (GCM), written for this project: only the members
// the app calls. No push service is asked; the token is made here from this instance's id and the
// arguments.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    /**
     * Made once per process.
     */
    private final String id = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /**
     * Example: sender "123" and scope "GCM" give "<id>:123:GCM", the same for each call.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return id + ":" + authorizedEntity + ":" + scope;
    }
}
