// Stand-in for the ArcGIS Runtime SDK's RequestConfiguration, written for this project: only the
// members the app calls. The stand-in's HTTP requests send these headers and make up to this many
// attempts.
package com.esri.arcgisruntime.io;

import java.util.HashMap;
import java.util.Map;

public class RequestConfiguration {

    private Map<String, String> headers = new HashMap<>();
    private int maxNumberOfAttempts = 1;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public int getMaxNumberOfAttempts() {
        return maxNumberOfAttempts;
    }

    public void setMaxNumberOfAttempts(int maxNumberOfAttempts) {
        this.maxNumberOfAttempts = maxNumberOfAttempts;
    }
}
