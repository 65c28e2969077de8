/*
 * Base for location delegates: stores the context and map view given at construction and leaves
 * all three IMapLocationListener callbacks to subclasses.
 */
package pl.welvero.imapmobile.common.listener;

import android.content.Context;

import com.esri.arcgisruntime.mapping.view.MapView;

public abstract class MapLocationListenerAbstract implements IMapLocationListener
{
    private final MapView mvMap;
    private final Context context;

    public MapLocationListenerAbstract(Context context, MapView mvMap)
    {
        this.context = context;
        this.mvMap = mvMap;
    }
}
