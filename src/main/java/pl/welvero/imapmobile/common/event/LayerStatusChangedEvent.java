/*
 * Immutable event pairing an ArcGIS Runtime Layer with an Android Context, both set at
 * construction and exposed only through getters.
 */
package pl.welvero.imapmobile.common.event;

import android.content.Context;

import com.esri.arcgisruntime.layers.Layer;

public class LayerStatusChangedEvent {

    private final Layer layer;

    private final Context context;

    public LayerStatusChangedEvent(Layer layer, Context context) {
        this.layer = layer;
        this.context = context;
    }

    public Layer getLayer() {
        return layer;
    }

    public Context getContext() {
        return context;
    }
}
