/*
 * Handles a show-on-map event: it finds the map service whose id equals the event's layer id,
 * queries that service for the event's object, then zooms to the object and posts a callout. The
 * service lookup runs synchronously. The query result arrives in afterExecute of an
 * HttpAsyncRequest, where JSON parsing, zoom and callout happen together. Any failure in that step
 * is logged and not rethrown.
 */
package pl.welvero.imapmobile.view.wizard.event;

import android.net.Uri;
import android.util.Log;

import com.esri.arcgisruntime.geometry.Geometry;

import org.json.JSONObject;

import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.common.GeometryFactory;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.event.CalloutShowEvent;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.gpwidgets.search.AbstractSearch;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.showOnMap.ShowOnMapEvent;

public class ShowOnMapEventHandler implements WizardEventHandler {
    @Override
    public void fire(MessageEvent messageEvent, WizardHandler wizardHandler) {
        ShowOnMapEvent event = (ShowOnMapEvent) messageEvent;
        String layer = event.getParameters().getLayerId();
        GPMap map = wizardHandler.getWizardActivity().getMapActionInterface().getGpMap();
        // If there is no layer id, or no service matches below, the event does nothing.
        if (layer != null) {
            MapService serviceToShow = null;
            // Finds the first map service whose id matches the layer id by content.
            for (int i = 0; i < map.getMapServices().size(); i++) {
                if (layer.contentEquals(map.getMapServices().get(i).getId())) {
                    serviceToShow = map.getMapServices().get(i);
                    break;
                }
            }
            if (serviceToShow == null) return;
            showObject(serviceToShow, event.getParameters().getObjectId(), wizardHandler.getWizardActivity().getMapActionInterface());
        }
    }

    /**
     * Queries the service for the object id (ArcGIS REST, geometry in the map's reference), then
     * zooms the map to the object and shows its callout from the service's callout templates.
     */
    private void showObject(MapService service, Object objectId, MapActionInterface mapActionInterface) {
        // For example, objectId 12 gives <service URL>/query?objectIds=12&outSR=<map
        // EPSG>&outFields=*&f=json. outFields=* returns every attribute, so any field the callout
        // templates refer to is available.
        Uri uri = Uri.parse(service.getServiceUrl() + "/query").buildUpon()
                .appendQueryParameter("objectIds", String.valueOf(objectId))
                .appendQueryParameter("outSR", String.valueOf(mapActionInterface.getEpsgId()))
                .appendQueryParameter("outFields", "*")
                .appendQueryParameter("f", "json")
                .build();

        // The String type parameter means afterExecute receives the response body as text.
        new HttpAsyncRequest<String>(uri.toString()) {
            @Override
            public void afterExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only the first feature is used; an empty features array throws a
                    // JSONException, which is caught below and logged.
                    JSONObject feature = json.getJSONArray("features").getJSONObject(0);
                    // The response's top-level spatialReference, if present, is passed along with
                    // the feature to build the geometry.
                    Geometry geometry = GeometryFactory.parseGeometry(feature, json.optJSONObject("spatialReference"));
                    JSONObject attributes = feature.getJSONObject("attributes");
                    mapActionInterface.zoomToGeometry(geometry, true);
                    // The title and detail are rendered from the feature's attributes using the
                    // templates stored in the service params.
                    GPEventBus.getInstance().post(new CalloutShowEvent(geometry,
                            AbstractSearch.getFieldLabel(attributes, service.getParams().getParamValue(MapService.P_CALLOUT_TITLE_TEMPLATE)),
                            AbstractSearch.getFieldLabel(attributes, service.getParams().getParamValue(MapService.P_CALLOUT_DETAIL_TEMPLATE)), true));
                } catch (Exception e) {
                    Log.w(ShowOnMapEventHandler.class.getName(), "Cannot show object " + objectId, e);
                }
            }
        };
    }

    @Override
    public boolean isUnregisterAllEvents() {
        return true;
    }

}
