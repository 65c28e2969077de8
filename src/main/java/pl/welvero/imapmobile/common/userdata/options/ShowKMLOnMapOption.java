/*
 * Returns the geometries of the panel's KML files to the activity that started this one, so they
 * can be drawn on the map. run acts only when the panel implements ShowOnKMLMapListener.
 * runShowOnMap reads each file's geometry through KMLProcessor and projects it to the app's
 * default spatial reference. It unions the geometries into a combined, a polyline and a
 * non-polyline geometry, and returns these with the files as JSON extras before finishing the
 * activity. getSelectedGeometryGraphic turns a geometry into a Graphic styled by the tracking
 * routeColor and routeWidth parameters.
 */
package pl.welvero.imapmobile.common.userdata.options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.AppConstants;
import pl.welvero.imapmobile.common.Option;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gson;
import pl.welvero.imapmobile.common.userdata.KMLProcessor;
import pl.welvero.imapmobile.model.data.kml.KmlFile;

public class ShowKMLOnMapOption extends Option {


    public ShowKMLOnMapOption(String id) {
        super(id, "show_on_map");
    }

    public interface ShowOnKMLMapListener {
        List<KmlFile> getData();

        SpatialReference getSpatialReference();
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view) {
        if (optionsPanelInterface instanceof ShowOnKMLMapListener) {
            runShowOnMap(optionsPanelInterface.getActivity(), (ShowOnKMLMapListener) optionsPanelInterface);
        }
    }

    private void runShowOnMap(Activity activity, ShowOnKMLMapListener showOnMapListener) {
        List<Geometry> geometryList = new ArrayList<>();
        List<Geometry> pointList = new ArrayList<>();
        List<Geometry> polyList = new ArrayList<>();

        for (int i = 0; i < showOnMapListener.getData().size(); i++) {
            Geometry geometry = getKMLFileGeometry(showOnMapListener.getData().get(i), activity);
            // One unreadable file stops the whole operation: a toast has already been shown, no
            // result is set and the activity stays open.
            if (geometry == null) {
                return;  //Zle zdefiniowane wspolrzedne XY w KML
            }
            // Anything other than a Polyline, such as a Point, goes into the point group.
            if (geometry instanceof Polyline) {
                polyList.add(geometry);
            } else {
                pointList.add(geometry);
            }
            geometryList.add(geometry);
        }

        // An empty group yields null here, and an empty string in the extras below. With no files,
        // all three extras are empty strings.
        Geometry geometry = geometryList.size() > 0 ? GeometryEngine.union(geometryList) : null;
        Geometry polylineGeometry = polyList.size() > 0 ? GeometryEngine.union(polyList) : null;
        Geometry pointGeometry = pointList.size() > 0 ? GeometryEngine.union(pointList) : null;

        ArrayList<String> extras = new ArrayList<>();
        // Each KmlFile is serialized on its own, so the receiver can rebuild the list from the
        // string list under KML_FILES_EXTRAS_ID.
        for (KmlFile kml : showOnMapListener.getData()) {
            extras.add(gson.get().toJson(kml));
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra(KML_FILES_EXTRAS_ID, extras);
        intent.putExtra("geometry", geometry != null ? geometry.toJson() : "");
        intent.putExtra("geometry_poly", polylineGeometry != null ? polylineGeometry.toJson() : "");
        intent.putExtra("geometry_points", pointGeometry != null ? pointGeometry.toJson() : "");

        // Setting the result before finish makes it reach the activity that started this one for a
        // result.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static final String KML_FILES_EXTRAS_ID = "kmlFile";

    public Graphic getSelectedGeometryGraphic(Geometry geometry) {
        Graphic graphic = null;
        if (geometry instanceof Polyline) {
            SimpleLineSymbol sls = createLineSymbol();
            graphic = new Graphic(geometry, sls);
        } else if (geometry instanceof Point) {
            SimpleMarkerSymbol sms = createPointSymbol();
            graphic = new Graphic(geometry, sms);
        }
        return graphic;
    }

    public Geometry getKMLFileGeometry(KmlFile file, Context context) {
        KMLProcessor kmlProcessor = new KMLProcessor(context);
        Geometry kmlGeometry = kmlProcessor.getKMLDocumentGeometry(file);
        if (kmlGeometry == null) {
            Toast.makeText(context, context.getString(R.string.geomtry_is_broknen) + " : " + file.getFileFullName(),
                    Toast.LENGTH_LONG).show();
            return null;
        }

        // Every geometry returned here shares the default spatial reference, which lets
        // runShowOnMap union geometries from different files.
        return GeometryEngine.project(kmlGeometry, AppConstants.DEFAULT_SPATIAL_REFERENCE);
    }

    private SimpleLineSymbol createLineSymbol() {
        SimpleLineSymbol sls = new SimpleLineSymbol(
                SimpleLineSymbol.Style.SOLID,
                Color.parseColor(Config.getInstance().getTracking().getParamValue("routeColor")),
                Float.parseFloat(Config.getInstance().getTracking().getParamValue("routeWidth")));
        return sls;
    }

    private SimpleMarkerSymbol createPointSymbol() {
        SimpleMarkerSymbol sms = new SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                Color.parseColor(Config.getInstance().getTracking().getParamValue("routeColor")),
                (int) Float.parseFloat(Config.getInstance().getTracking().getParamValue("routeWidth")));
        return sms;
    }
}
