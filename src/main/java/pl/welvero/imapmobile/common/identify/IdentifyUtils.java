/*
 * Builds identify request parameter maps from a map point, the screen and the identify
 * configuration, and parses identify responses into a string, FullIdentifyResultRow lists,
 * attribute rows or logical layers. Each parser reads a JSON array, logs any exception and returns
 * what it gathered so far, so callers get "" or a partial list instead of an exception. The
 * request builders read tolerance, buffer and mode settings from Config's identify params, and
 * getBufferValueInMeters chooses the full-identify buffer. Geometries and extents are sent as JSON
 * text from the ArcGIS runtime's toJson and from org.json.
 */
package pl.welvero.imapmobile.common.identify;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.IdentifyConfig;

/**
 * Klasa pomocnicza do zapytań do API identyfikacji.
 */
public class IdentifyUtils {

	/**
	 * Created on the first getInstance call; the class keeps no other instance state, so every
	 * caller shares this one object.
	 */
	private static IdentifyUtils instance = null;
    private final static String LOGICAL_LAYERS_JSON_KEY = "logicalLayers";

    private static final String UTF_8_ENCODING = "utf-8";
    private static final String SERVICE_URL_PARAM_NAME = "serviceUrl";
    private static final String BASIC_IDENTIFY_LOGICAL_LAYER_ID_PARAM_NAME = "basicIdentifyLogicalLayerId";

    private static final String BASIC_IDENTIFY_OPERATION_NAME = "BasicIdentify";

	public static IdentifyUtils getInstance() {
		if (instance == null) {
			instance = new IdentifyUtils();
		}
		return instance;
	}
	
	/**
	 * Returns the trimmed result string of the first results entry only; invalid JSON, a missing
	 * or empty results array, or an entry without result all yield "".
	 */
	public String parseBasicIdentifyResults(String jsonContent) {
		String result = "";
		try {
			JSONObject identifyObject = new JSONObject(jsonContent);
			
			JSONArray resultsArray = identifyObject.getJSONArray("results");
			if (resultsArray != null && resultsArray.length() > 0) {
				JSONObject resultObject = resultsArray.getJSONObject(0);
				if (resultObject.has("result")) {
					result = resultObject.getString("result");
				}
			}
		} catch (Exception e) {
			Log.e("IdentifyUtils", "Blad parsownaia odpowiedzi z identyfikacji", e);
		}
		
		if (result != null) {
			result = result.trim();
		} else {
			result ="";
		}
		return result;
	}
	
	/**
	 * Each results entry becomes a row; if an entry isn't an object, the loop stops and the rows
	 * parsed before it are returned.
	 */
	public List<FullIdentifyResultRow> parseFullIdentifyResults(String jsonContent, int spatialReferenceId) {
		List<FullIdentifyResultRow> resultRows = new ArrayList<>();
		try {
			JSONObject identifyObject = new JSONObject(jsonContent);
			JSONArray resultRowsArray = identifyObject.getJSONArray("results");
			for (int i = 0; i < resultRowsArray.length(); i++) {
				JSONObject jsonRow = resultRowsArray.getJSONObject(i);
				FullIdentifyResultRow row = new FullIdentifyResultRow(jsonRow, spatialReferenceId);
				resultRows.add(row);
			}
		} catch (Exception e) {
			Log.e("IdentifyUtils", "Blad parsownaia odpowiedzi z identyfikacji", e);
		}
		return resultRows;
	}
	
	/**
	 * Entries without attributes are skipped, and attributes that are JSON null are left out, so
	 * {a:1,b:null} gives a map holding only a. A missing serviceId or layerId throws, which ends
	 * the whole parse but keeps the rows added before it.
	 */
	public List<FullIdentifyAttributesRow> parseFullIdentifyResultsToAttributes(String jsonContent) {
		List<FullIdentifyAttributesRow> resultRows = new ArrayList<>();
		try {
			JSONObject identifyObject = new JSONObject(jsonContent);
			JSONArray resultRowsArray = identifyObject.getJSONArray("results");
			for (int i = 0; i < resultRowsArray.length(); i++) {
				JSONObject jsonRow = resultRowsArray.getJSONObject(i);
				if (jsonRow.has("attributes")) {
					Map<String, Object> attrsMap = new HashMap<String, Object>();
					JSONObject attrsObject = jsonRow.getJSONObject("attributes");
					for (Iterator<String> keys = attrsObject.keys(); keys.hasNext();) {
						String key = keys.next();
						if (!attrsObject.isNull(key)) {
							attrsMap.put(key, attrsObject.get(key));							
						}
					}
					resultRows.add(new FullIdentifyAttributesRow(jsonRow.getString("serviceId"), jsonRow.getString("layerId"), attrsMap));
				}
			}
		} catch (Exception e) {
			Log.e(IdentifyUtils.class.getSimpleName(), "Blad parsownaia odpowiedzi z identyfikacji", e);
		}
		return resultRows;
	}
	
	/**
	 * Writes only the wkid, giving {"wkid":N}; returns null if building fails.
	 */
	public JSONObject spatialReferenceAsJSONObject(SpatialReference spatialReference) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("wkid", spatialReference.getWkid());
			return jsonObject;
		} catch (Exception e) {
			Log.e(IdentifyUtils.class.getName(), "Blad tworzenia spatialReference jako obiekt jsonowy", e);
			return null;
		}
	}
	

	/**
	 * Width and height in pixels of the default display.
	 */
	public Point getDisplaySize(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		
		Point size = new Point();
		if (displayMetrics != null) {
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			size.set(width, height);
		}
		
		return size;
	}
	
	/**
	 * Reads metrics from the window manager's default display, so the context must be able to
	 * supply WINDOW_SERVICE.
	 */
	private DisplayMetrics getDisplayMetrics(Context context) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(metrics);
	    return metrics;
	}
	
	private int getDisplayDPI(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.densityDpi;
	}
	
	/**
	 * Formats width,height,dpi, e.g. a 1080x1920 screen at 420 dpi gives "1080,1920,420".
	 */
	private String getImageDisplayParamValue(Context context) {
		Point size = getDisplaySize(context);
		int displayDPI = getDisplayDPI(context);
		
		return size.x + "," + size.y + "," + displayDPI;
	}
	
	/**
	 * Tolerance, buffer and mode come straight from config, and the scale is truncated to an int,
	 * so 2500.9 becomes "2500". An exception part-way through leaves the map holding only the keys
	 * put before it.
	 */
	public Map<String, String> createBasicIdentifyRequestData(Context context, com.esri.arcgisruntime.geometry.Point point, SpatialReference spatialReference, Polygon visibleAreaPolygon, double mapScale) {
		Map<String, String> data = new HashMap<String, String>();
		
		try {
			data.put("geometry", createJSONGeometryObject(point, spatialReference).toString());
			data.put("imageDisplay", getImageDisplayParamValue(context));
			data.put("tolerance", Config.getInstance().getIdentifyConfig().getParams().getParamValue("tolerance"));
			data.put("scale", Integer.toString((int) mapScale));
			data.put("buffer", Config.getInstance().getIdentifyConfig().getParams().getParamValue("buffer"));
			// The value can be null, because extentAsString returns null when building the extent
			// fails.
			data.put("mapExtent", extentAsString(visibleAreaPolygon, spatialReference));
			data.put("mode", Config.getInstance().getIdentifyConfig().getParams().getParamValue("mode"));
		} catch (Exception e) {
			Log.e("IdentifyUtils", "Blad tworzenie adresu do wyszukiwania adresu", e);
		}
		
		return data;
	}

	/**
	 * Reduces the polygon to its bounding envelope and passes the lower-left and upper-right
	 * corners to the Point overload.
	 */
	public String extentAsString(Polygon visibleAreaPolygon, SpatialReference spatialReference) {
		try {
			double xminEnvelope = visibleAreaPolygon.getExtent().getXMin();
			double yminEnvelope = visibleAreaPolygon.getExtent().getYMin();
			double xmaxEnvelope = visibleAreaPolygon.getExtent().getXMax();
			double ymaxEnvelope = visibleAreaPolygon.getExtent().getYMax();
			
			return extentAsString(new com.esri.arcgisruntime.geometry.Point(xminEnvelope, yminEnvelope, spatialReference), new com.esri.arcgisruntime.geometry.Point(xmaxEnvelope, ymaxEnvelope, spatialReference), spatialReference);
		} catch (Exception e) {
			Log.e(IdentifyUtils.class.getName(), "Blad tworzenia extentu jako String", e);
			return null;
		}
	}
	
	public String extentAsString(Envelope envelope, SpatialReference spatialReference) {
		return null;
	}
	
	/**
	 * minPoint supplies the minimums and maxPoint the maximums, so callers must keep that order. The
	 * output holds xmin, ymin, xmax, ymax and a nested spatialReference.
	 */
	public String extentAsString(com.esri.arcgisruntime.geometry.Point minPoint, com.esri.arcgisruntime.geometry.Point maxPoint, SpatialReference spatialReference) {
		try {
			JSONObject extentJSON = new JSONObject();
			
			extentJSON.put("xmin", minPoint.getX());
			extentJSON.put("ymin", minPoint.getY());
			extentJSON.put("xmax", maxPoint.getX());
			extentJSON.put("ymax", maxPoint.getY());
			
			// If spatialReferenceAsJSONObject returns null, org.json's put removes the key, so the
			// extent is sent without a spatialReference.
			extentJSON.put("spatialReference", spatialReferenceAsJSONObject(spatialReference));
			
			return extentJSON.toString();
		} catch (Exception e) {
			Log.e(IdentifyUtils.class.getName(), "Blad tworzenia extentu jako String", e);
			return null;
		}
	}
	
	/**
	 * The text comes from the geometry's own toJson; if conversion fails, the result is "{}".
	 */
	public String geometryAsJSONString(Geometry geometry, SpatialReference spatialReference) {
		return createJSONGeometryObject(geometry, spatialReference).toString();
	} 
	
	/**
	 * With a bufferRatio param, the buffer is ratio times scale, truncated, e.g. 0.01 at scale
	 * 2500 gives "25". Otherwise, if metersPerPixel is given and bufferMapping exists, the mapped
	 * value is used. An empty result, including one from an unparsable ratio, falls back to the
	 * plain buffer param.
	 */
	private String getBufferValueInMeters(double currentScale, String metersPerPixel) {
		String result = "";
		IdentifyConfig identifyConfig = Config.getInstance().getIdentifyConfig();
		if (identifyConfig.getParams().containsParam("bufferRatio")) {
			try {
				double bufferRatio = Double.parseDouble(identifyConfig.getParams().getParamValue("bufferRatio"));
				result = String.valueOf((int) (bufferRatio * currentScale));
			} catch(Exception e) {
				result = "";
			}
		} else if (metersPerPixel != null && identifyConfig.getParams().containsParam("bufferMapping")) {
			result = getBufferMappingValue(metersPerPixel);
		}
		if (result.isEmpty()) {
            result = identifyConfig.getParams().getParamValue("buffer");
        }
		return result;
	}
	
	/**
	 * bufferMapping is a ';'-separated list of key:value pairs, and keys are matched to
	 * metersPerPixel without regard to case. Later matches overwrite earlier ones, so
	 * "0.5:10;1:20" with "1" gives "20". A matching part with no colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getBufferMappingValue(String metersPerPixel) {
		String result = "";
		String mappingParam = Config.getInstance().getIdentifyConfig().getParams().getParamValue("bufferMapping");
		String[] mappingsArray = mappingParam.split(";");
		for (String mappingParamPart : mappingsArray) {
			String[] mapping = mappingParamPart.split(":");
			if (mapping[0].toLowerCase().contentEquals(metersPerPixel.toLowerCase())) {
				result = mapping[1];
			}
		}
		return result;
	}
	
	/**
	 * Keeps only entries that pass checkLogicalLayer; a response without logicalLayers gives an
	 * empty list, and an exception stops parsing but keeps the layers already added.
	 */
	public List<LogicalLayer> parseLogicalLayers(String jsonContent) {
		List<LogicalLayer> logicalLayers = new ArrayList<LogicalLayer>();
		try {
			JSONObject resultObject = new JSONObject(jsonContent);
			if (resultObject.has(LOGICAL_LAYERS_JSON_KEY)) {
				JSONArray logicalLayersArray = resultObject.getJSONArray(LOGICAL_LAYERS_JSON_KEY);
				for (int i = 0; i < logicalLayersArray.length(); i++) {
					JSONObject logicalLayerObject = logicalLayersArray.getJSONObject(i);
					if (checkLogicalLayer(logicalLayerObject)) {
						LogicalLayer logicalLayer = new LogicalLayer(logicalLayerObject);
						logicalLayers.add(logicalLayer);
					}
				}
			}
		} catch (Exception e) {
			Log.e(IdentifyUtils.class.getName(), "Problem z parsowaniem logicalLayers", e);
		}
		return logicalLayers;
	}
	
	/**
	 * Accepts an entry only when it has a non-empty name and an id other than
	 * GLOBAL_LOGICAL_LAYER, compared without regard to case. An entry whose id or name can't be
	 * read as a string is logged and rejected.
	 */
	private boolean checkLogicalLayer(JSONObject logicalLayerObject) {
		try {
			boolean hasId = logicalLayerObject.has("id") && !logicalLayerObject.getString("id").equalsIgnoreCase("GLOBAL_LOGICAL_LAYER");
			boolean hasName = logicalLayerObject.has("name") && !logicalLayerObject.getString("name").isEmpty();
			return hasId && hasName;
		} catch (Exception e) {
			Log.e(IdentifyUtils.class.getName(), "Problem ze sprawdzaniem logicalLayer", e);
		}
		
		return false;
	}
	
	/**
	 * Uses fixed settings: all layers, point geometry type and basicValue mode, with no tolerance
	 * or mapExtent. The buffer is chosen without a metersPerPixel, so only bufferRatio or the
	 * plain buffer param applies.
	 */
	public Map<String, String> createFullIdentifyRequestData(Context context, com.esri.arcgisruntime.geometry.Point point, SpatialReference spatialReference, Polygon visibleAreaPolygon, double currentScale, LogicalLayer logicalLayer) {
		Map<String, String> data = new HashMap<String, String>();
		
		try {
			data.put("geometry", createJSONGeometryObject(point, spatialReference).toString());
			data.put("imageDisplay", getImageDisplayParamValue(context));
			data.put("layers", "all");
			data.put("geometryType", "esriGeometryTypePoint");
			data.put("scale", Integer.toString((int) currentScale));
			data.put("mode", "basicValue");
			
			String buffer = getBufferValueInMeters(currentScale, null);
			data.put("buffer", buffer);			
		} catch (Exception e) {
			Log.e("IdentifyUtils", "Blad tworzenie adresu do wyszukiwania adresu", e);
		}
		
		return data;
	}

    /**
     * Works like createFullIdentifyRequestData, except it asks for the visible layers and uses
     * code mode.
     */
    public Map<String, String> createFullIdentifyRequestDataForFeature(Context context, com.esri.arcgisruntime.geometry.Point point, SpatialReference spatialReference, Polygon visibleAreaPolygon, double currentScale) {
        Map<String, String> data = new HashMap<String, String>();

        try {

            data.put("geometry", createJSONGeometryObject(point, spatialReference).toString());
            data.put("imageDisplay", getImageDisplayParamValue(context));
            data.put("layers", "visible");
            data.put("geometryType", "esriGeometryTypePoint");
            data.put("scale", Integer.toString((int) currentScale));
            data.put("mode", "code");

            String buffer = getBufferValueInMeters(currentScale, null);
            data.put("buffer", buffer);

        } catch (Exception e) {
            Log.e("IdentifyUtils", "Blad tworzenie adresu do wyszukiwania adresu", e);
        }

        return data;
    }

    /**
     * Builds a query-string fragment of &tolerance= and a URL-encoded mapExtent holding the full
     * polygon's JSON, or "" when tolerance is unset or empty.
     */
    private String addToleranceToRequestData(Polygon visibleAreaPolygon, SpatialReference spatialReference) {
        String result = "";
        String tolerance = Config.getInstance().getIdentifyConfig().getParams().getParamValue("tolerance");
        if (tolerance != null && !tolerance.isEmpty()) {
            try {
                result += "&tolerance=" + Config.getInstance().getIdentifyConfig().getParams().getParamValue("tolerance");
                result += "&mapExtent=" + URLEncoder.encode(geometryAsJSONString(visibleAreaPolygon, spatialReference), UTF_8_ENCODING);
            } catch (Exception e) {
                Log.e(IdentifyUtils.class.getName(), "", e);
            }
        }
        return result;
    }

	/**
	 * Parses the runtime's own JSON for the geometry; on any failure, including a null geometry,
	 * it returns the empty object, so callers never receive null.
	 */
	private JSONObject createJSONGeometryObject(Geometry geometry, SpatialReference spatialReference) {
		JSONObject geometryObject = new JSONObject();
		try {
            String json = geometry.toJson();
            geometryObject = new JSONObject(json);
		} catch (Exception e) {
			Log.e(IdentifyUtils.class.getName(), "Blad tworzenia geometrii", e);
		}
		return geometryObject;
	}
	
	/**
	 * Builds serviceUrl/[logicalLayerId/]BasicIdentify, e.g. base s with id 7 gives
	 * s/7/BasicIdentify; an empty id adds no segment.
	 */
	private String createIdentifyServiceUrl() {
		String serviceUrl = getServiceUrl();
		if (hasBasicIdentifyLogicalLayerIdParam()) {
			String basicIdentifyLogicalLayerId = getBasicIdentifyLogicalLayerId();
			if (!basicIdentifyLogicalLayerId.isEmpty()) {
				serviceUrl += basicIdentifyLogicalLayerId + "/";
			}
		}
		serviceUrl += BASIC_IDENTIFY_OPERATION_NAME;
		return serviceUrl;
	}
	
	/**
	 * Adds a trailing slash when it is missing, so later path segments can be appended directly.
	 */
	private String getServiceUrl() {
		String serviceUrl = Config.getInstance().getIdentifyConfig().getParams().getParamValue(SERVICE_URL_PARAM_NAME);
		if (!serviceUrl.endsWith("/")) {
			serviceUrl += "/";
		}
		return serviceUrl;
	}
	
	private String getBasicIdentifyLogicalLayerId() {
		String result = "";
		if (hasBasicIdentifyLogicalLayerIdParam()) {
			result = Config.getInstance().getIdentifyConfig().getParams().getParamValue(BASIC_IDENTIFY_LOGICAL_LAYER_ID_PARAM_NAME);
		}
		return result;
	}
	
	private boolean hasBasicIdentifyLogicalLayerIdParam() {
		return Config.getInstance().getIdentifyConfig().getParams().containsParam(BASIC_IDENTIFY_LOGICAL_LAYER_ID_PARAM_NAME);
	}
}
