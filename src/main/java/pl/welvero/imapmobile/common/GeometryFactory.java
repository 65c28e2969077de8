/*
 * Turns JSON and coordinate strings from query results into ArcGIS geometries and styles them as
 * map graphics. The parseGeometry overloads attach a spatial reference to the JSON before passing
 * it to Geometry.fromJson, and on failure they log and return null rather than throw.
 * geometryAsGraphic picks a symbol per geometry type, with colour, width and size taken from the
 * config widget named by gpWidgetId. getCalloutPosition picks a popup anchor.
 */
package pl.welvero.imapmobile.common;

import android.graphics.Color;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.model.data.Parameter;

public class GeometryFactory {

    /**
     * Id of the GP widget in Config whose params override the default graphic style; if Config has
     * no such widget, the defaults stay.
     */
    private static String gpWidgetId="wgQuery";

    /**
     * Returns null when restResult has no "geometry" key or when parsing fails. For example,
     * {"geometry":{"x":1,"y":2}} with wkid 2180 is parsed as
     * {"x":1,"y":2,"spatialReference":{"wkid":2180}}.
     */
    public static Geometry parseGeometry(JSONObject restResult, int wkid) {
        JSONObject geometry = null;

        try {
            if (restResult.has("geometry")) {
                geometry = restResult.getJSONObject("geometry");
                JSONObject spatialReference = new JSONObject();
                spatialReference.put("wkid", wkid);
                geometry.putOpt("spatialReference", spatialReference);
                return parseGeometry(restResult, spatialReference);
            }
        } catch (Exception e) {
            Log.w(GeometryFactory.class.getName(), "Problem z parsowaniem geometrii", e);
        }

        return null;
    }

    /**
     * The given spatialReference replaces any that the "geometry" object already holds, and that
     * object is changed inside restResult. If the key is missing, parsing runs on null, and the
     * catch turns that into a logged error and a null result.
     */
    public static Geometry parseGeometry(JSONObject restResult, JSONObject spatialReference) {

        JSONObject geometry = null;

        try {
            if (restResult.has("geometry")) {
                geometry = restResult.getJSONObject("geometry");
                geometry.put("spatialReference", spatialReference);
            }

            try {
                return parseGeometry(geometry);
            } catch (IOException e) {
                Log.e(GeometryFactory.class.getName(), "Blad parsowania geometrii", e);
            } catch (Exception e) {
                Log.e(GeometryFactory.class.getName(), "Blad parsowania geometrii", e);
            }
        } catch (Exception e) {
            Log.e("RestSearch", "Blad parsowania geometrii", e);
        }
        return null;

    }

    private static Geometry parseGeometry(JSONObject geometryJson) throws IOException {
        return Geometry.fromJson(geometryJson.toString());
    }

    /**
     * For a bare geometry string, the wkid always overwrites any spatialReference in the text, and
     * malformed JSON yields null after logging.
     */
    public static Geometry parseGeometry(String json, int wkid) {
        try {
            JSONObject geometryJson = new JSONObject(json);
            JSONObject spatialReference = new JSONObject();
            spatialReference.put("wkid", wkid);
            geometryJson.putOpt("spatialReference", spatialReference);
            return parseGeometry(geometryJson);
        } catch (IOException e) {
            Log.e(GeometryFactory.class.getName(), "Blad parsowania geometrii", e);
        } catch (Exception e) {
            Log.e(GeometryFactory.class.getName(), "Blad parsowania geometrii", e);
        }
        return null;
    }

    /**
     * Starts from red at alpha 140 of 255, a line width of 5 and a point size of 10, then applies
     * the widget params. Points and multipoints get a circle marker, polygons get an outline and a
     * fill in the same colour, and polylines get a solid line. Any other type, a null geometry, or
     * an unparseable colour or number gives null.
     */
    public static Graphic geometryAsGraphic(Geometry geometry) {
        try {
            int color= ColorUtils.setAlphaComponent(Color.RED, 140);
            float width = 5f;
            int pointSize = 10;

            GPWidget widget = Config.getInstance().getGPWidget(gpWidgetId);
            if(widget!=null){
                // parameters are applied in the order they come from the config
                for (Parameter param : widget.getParams().getParamsAsList()) {
                    // Color.parseColor takes its alpha from the colour string, so "alpha" only
                    // holds if it comes after "color". For example, color "#00FF00" followed by
                    // alpha "100" gives 0x6400FF00, while the reverse order leaves the colour
                    // fully opaque.
                    if(param.getId().contentEquals("color"))
                        color = Color.parseColor(param.getValue());
                    else if(param.getId().contentEquals("lineWidth"))width=Float.parseFloat(param.getValue());
                    else if(param.getId().contentEquals("alpha"))color=ColorUtils.setAlphaComponent(color, Integer.parseInt(param.getValue()));
                    else if(param.getId().contentEquals("pointSize"))pointSize=Integer.parseInt(param.getValue());
                }
            }

            if (geometry != null) {
                SimpleFillSymbol fillSymbol;
                SimpleMarkerSymbol markerSymbol;
                SimpleLineSymbol outlineSymbol;
                if (geometry.getGeometryType() == GeometryType.POINT) {
                    markerSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, color, pointSize);
                    return new Graphic(geometry, markerSymbol);
                } else if (geometry.getGeometryType() == GeometryType.POLYGON) {
                    fillSymbol = new SimpleFillSymbol();
                    outlineSymbol = new SimpleLineSymbol();
                    outlineSymbol.setColor(color);
                    outlineSymbol.setWidth(width);
                    fillSymbol.setOutline(outlineSymbol);
                    fillSymbol.setColor(color);
                    return new Graphic(geometry, fillSymbol);
                } else if (geometry.getGeometryType() == GeometryType.POLYLINE) {
                    outlineSymbol = new SimpleLineSymbol();
                    outlineSymbol.setColor(color);
                    outlineSymbol.setWidth(width);
                    outlineSymbol.setStyle(SimpleLineSymbol.Style.SOLID);
                    return new Graphic(geometry, outlineSymbol);
                } else if (geometry.getGeometryType() == GeometryType.MULTIPOINT) {
                    markerSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, color, pointSize);
                    return new Graphic(geometry, markerSymbol);
                }else if(geometry.getGeometryType() == GeometryType.UNKNOWN){

                }
            }
        } catch (Exception e) {
            Log.e(GeometryFactory.class.getName(), "Blad tworzenia Graphic", e);
        }
        return null;
    }

    /**
     * Each element must be "x,y", and the points, in AppConstants.DEFAULT_SPATIAL_REFERENCE, form
     * a single polyline part. For example, {"20.0,50.0","20.1,50.1"} gives a two-vertex line. An
     * element without a comma or a valid number throws to the caller, because nothing is caught
     * here.
     */
    public static Geometry getGeometryLine(String[] geomParts) {
        List<Point> points=new ArrayList<Point>();
        for(int i=0; i<geomParts.length; i++){
            String[] lonlat=geomParts[i].split(",");
            points.add(new Point(Double.parseDouble(lonlat[0]), Double.parseDouble(lonlat[1]),AppConstants.DEFAULT_SPATIAL_REFERENCE));
        }
        PointCollection pc = new PointCollection(points);
        return new Polyline(pc);
    }

    /**
     * Reads only the first element and builds the Point without a spatial reference, unlike
     * getGeometryLine.
     */
    public static Geometry getGeometryPoint(String[] geomParts) {
        String[] lonlat=geomParts[0].split(",");
        return new Point(Double.parseDouble(lonlat[0]), Double.parseDouble(lonlat[1]));
    }

    /**
     * Takes the vertex at index count/2 of the first part only. Five vertices give index 2, the
     * middle one, and four vertices also give index 2, just past the middle. A line with no parts
     * gives null.
     */
    private static Point getPolylineLabelPoint(Polyline line){
        Point p=null;
        if(line.getParts().size()>0){
            int len=line.getParts().get(0).getPointCount();
            int segment=len / 2;
            p=line.getParts().get(0).getPoint(segment);
        }
        return p;
    }

    /**
     * A Point anchors at itself, a polygon at GeometryEngine.labelPoint and a polyline at its
     * middle vertex. A null geometry or any other type, such as a multipoint, gives null.
     */
    public static Point getCalloutPosition(Geometry geom, SpatialReference spatialReference){
        if(geom==null)return null;

        if(geom instanceof Point)
            return (Point)geom;
        else if(geom instanceof Polygon)
            return GeometryEngine.labelPoint((Polygon)geom);
        else if(geom instanceof Polyline)
            return getPolylineLabelPoint((Polyline)geom);
        else
            return null;
    }
}
