/*
 * Pairs a map layer with the MapService and GPMapService it belongs to, and asks the service for
 * fresh layer data when that layer's status changes. onEvent runs only while the instance is
 * registered with a greenrobot EventBus. It matches events by layer id, and only feature layers
 * trigger the refresh. toString returns the service label, so any widget that renders items
 * through toString shows that label.
 */
package pl.welvero.imapmobile.common.layers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;

import org.greenrobot.eventbus.Subscribe;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.event.LayerStatusChangedEvent;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

public class LayerWrapper
{
    private static final String TAG = "LayerWrapper";
    private final MapService mapService;
    private final Layer layer;
    private final GPMapService gpMapService;

    public LayerWrapper(Layer layer, MapService mapService, GPMapService gpMapService)
    {
        this.layer = layer;
        this.mapService = mapService;
        this.gpMapService = gpMapService;
    }

    @Subscribe
    public void onEvent(LayerStatusChangedEvent event)
    {
        // Ids are compared rather than references, so an event carrying a different Layer object
        // with the same id still counts.
        if (event.getLayer().getId().equals(layer.getId()) && layer instanceof FeatureLayer)
        {
            mapService.getLayerData();
        }
    }

    public MapService getMapService()
    {
        return mapService;
    }

    @Override
    public String toString()
    {
        return mapService.getLabel();
    }

    public Layer getLayer()
    {
        return layer;
    }

    public GPMapService getGpMapService()
    {
        return gpMapService;
    }

    /**
     * Background task that shows a blocking progress dialog before it runs and dismisses the
     * dialog afterwards; its background step only logs and returns null.
     */
    private class UpdateFeaturesAsync extends AsyncTask
    {

        private final FeatureLayer featureLayer;
        private final AdditionalLayerData additionalLayerData;
        private final Context context;

        public UpdateFeaturesAsync(FeatureLayer featureLayer, AdditionalLayerData additionalLayerData, Context context)
        {
            this.featureLayer = featureLayer;
            this.additionalLayerData = additionalLayerData;
            this.context = context;
        }

        /**
         * Set in onPreExecute on the UI thread and read by the later UI-thread callbacks.
         */
        private ProgressDialog loadingDialog;

        @Override
        protected Object doInBackground(Object[] params)
        {
            Log.d("TIME_GP", "0");
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values)
        {
            super.onProgressUpdate(values);
            // Only the first progress value is shown, turned into text by string concatenation.
            if(loadingDialog != null) loadingDialog.setMessage(values[0] + "");
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(context, context.getResources().getString(R.string.pleaseWait), context.getResources().getString(R.string.loadingData), true);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }
}
