// Stand-in for the ArcGIS Runtime SDK's ArcGISMapImageLayer, written for this project: only the
// members the app calls. It loads without a request (no image is drawn).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.Task;
import com.esri.arcgisruntime.io.RequestConfiguration;
import com.esri.arcgisruntime.security.UserCredential;

public class ArcGISMapImageLayer extends Layer {

    private final String uri;
    private UserCredential credential;
    private RequestConfiguration requestConfiguration;
    private float brightness;
    private float contrast;

    public ArcGISMapImageLayer(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }

    public void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public ListenableFuture<Void> loadTablesAndLayersAsync() {
        return Task.done(null);
    }

    public void resetSublayers() {
    }
}
