// Stand-in for the ArcGIS Runtime SDK's ArcGISRuntimeEnvironment, written for this project: only the
// members the app calls. No key is a valid licence for the stand-in: it reports that and runs
// unlicensed.
package com.esri.arcgisruntime;

import android.util.Log;

public final class ArcGISRuntimeEnvironment {

    private static final String TAG = "ArcGISRuntime";

    private ArcGISRuntimeEnvironment() {
    }

    public static void setLicense(String licenseKey) {
        Log.w(TAG, "setLicense: the key is not a valid licence; running unlicensed");
    }

    public static void initialize() {
        Log.i(TAG, "initialize: license level unlicensed");
    }
}
