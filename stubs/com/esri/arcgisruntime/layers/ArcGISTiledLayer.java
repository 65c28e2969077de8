// Stand-in for the ArcGIS Runtime SDK's ArcGISTiledLayer, written for this project: only the members
// the app calls. It loads without a request, so its spatial reference stays unknown (null).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.io.RequestConfiguration;
import com.esri.arcgisruntime.security.UserCredential;

public class ArcGISTiledLayer extends Layer {

    private final String uri;
    private UserCredential credential;
    private RequestConfiguration requestConfiguration;

    public ArcGISTiledLayer(String uri) {
        this.uri = uri;
    }

    public SpatialReference getSpatialReference() {
        return null;
    }

    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }

    public void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }
}
