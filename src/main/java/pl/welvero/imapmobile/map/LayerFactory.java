/*
 * Builds an ArcGIS layer for a configured map service, choosing the layer class from the service
 * type. Every layer gets the user credentials from the shared config and a fresh request
 * configuration from getRequestConfiguration. Feature layers also take their filter and refresh
 * interval from the service parameters and their opacity from the GP service settings.
 */
package pl.welvero.imapmobile.map;

import android.content.Context;
import android.util.Log;

import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.io.RequestConfiguration;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.MapView;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.imapmobile.api.TokenService;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.MapServiceType;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

/**
 * Kontrolka mapy - factory dla powstawania
 */

public class LayerFactory {

	private static String TAG = LayerFactory.class.getSimpleName();

	private static TokenService mApi;

	public static Layer create(Context context, MapService msc, GPMapService gpms, MapView map, TokenService mApi) {
        // The token service goes into a static field, so each call replaces the one kept from the
        // previous call.
        LayerFactory.mApi = mApi;
		Layer l = null;
		// A service with no type returns null, as does any type other than the four listed;
		// dynamic and cluster services share the map image layer.
		if (msc.getType() != null) {
			switch (msc.getType()) {
				case dynamic:
				case cluster:
					l = createDynamicLayer(msc, gpms);
					break;
				case tiled:
					l = createTiledLayer(msc, gpms, map.getSpatialReference());
					break;
				case featureLayer:
					l = createFeatureLayer(msc, gpms);
					break;
				default: return null;
			}

		}
		return l;
	}

	private static Layer createTiledLayer(MapService msc, GPMapService gpms, SpatialReference sp) {
		ArcGISTiledLayer l = new ArcGISTiledLayer(msc.getServiceUrl());
		l.setCredential(Config.getInstance().getUserCredentials());
		l.setRequestConfiguration(getRequestConfiguration());
		// A dynamic layer is built instead only when the new layer already reports a spatial
		// reference whose WKID differs from the map's; a null reference keeps the tiled layer.
		if (l.getSpatialReference() != null && l.getSpatialReference().getWkid() != sp.getWkid()) {
			// inny układ współrzędnych niż mapa - zamiast kafli warstwa dynamiczna
			return createDynamicLayer(msc,gpms);
		}
		return l;
	}
	private static Layer createDynamicLayer(MapService msc, GPMapService gpms) {
		ArcGISMapImageLayer l = new ArcGISMapImageLayer(msc.getServiceUrl());
		l.setRequestConfiguration(getRequestConfiguration());
		l.setCredential(Config.getInstance().getUserCredentials());
		l.setBrightness(0.5f);
		l.setContrast(0.5f);
		return l;
	}
	private static Layer createFeatureLayer(MapService msc, GPMapService gpms) {
		final ServiceFeatureTable s = new ServiceFeatureTable(msc.getServiceUrl());
		s.setCredential(Config.getInstance().getUserCredentials());
		s.setRequestConfiguration(getRequestConfiguration());
		final FeatureLayer l = new FeatureLayer(s);
		l.setOpacity((float)gpms.getAlpha());
		String where = msc.getParams().getParamValue("where");
		// getParamValue returns an empty string for a missing parameter, so this test covers
		// absent and blank filters alike.
		if (where != null && !where.isEmpty()) {
			l.setDefinitionExpression(where);
		}
		String autoRefresh = msc.getParams().getParamValue("autoRefresh");
		if (autoRefresh != null && !autoRefresh.isEmpty()) {
			// autoRefresh must be a whole number: "30000" sets an interval of 30000, while "30s"
			// throws before the rendering mode is set and only logs a warning with the layer id.
			try {
				l.setRefreshInterval(Long.valueOf(autoRefresh));
				// Layers whose service carries layer data render statically, others dynamically.
				l.setRenderingMode(msc.getLayerData() != null ? FeatureLayer.RenderingMode.STATIC : FeatureLayer.RenderingMode.DYNAMIC);
			} catch (NumberFormatException e) {
				Log.w(LayerFactory.class.getName(), "Błąd podczas odczytu konfiguracji warstwy: " + msc.getId() + ", parametr: autoRefresh");
			}
		}
		return l;
	}

	/**
	 * Builds a new object on each call, with a fixed User-Agent header and up to five attempts, so
	 * no two layers share one.
	 */
	public static RequestConfiguration getRequestConfiguration() {
		Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", "arcgis.android");
		RequestConfiguration requestConfiguration = new RequestConfiguration();
		requestConfiguration.setHeaders(headers);
		requestConfiguration.setMaxNumberOfAttempts(5);
		return requestConfiguration;
	}

	public static boolean isWMS(MapService ms) {
		// Compares lowercased type names; the service type must not be null here.
		final String wms = MapServiceType.WMS.toString().toLowerCase();
		final String ts = ms.getType().toString().toLowerCase();
		return ts.equals(wms);
	}
}
