/*
 * Handles a show-pin event by building a point from its longitude and latitude strings, posting a
 * callout with the event's info text at that point, and zooming the map to it. The coordinates are
 * first taken in the map's spatial reference. They are reprojected only when the event names a
 * different EPSG code.
 */
package pl.welvero.imapmobile.view.wizard.event;

import android.util.Log;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

import pl.welvero.imapmobile.activity.IWizardActivity;
import pl.welvero.imapmobile.common.event.CalloutShowEvent;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.showPinOnMap.ShowPinOnMapEvent;
import pl.welvero.wizard.model.event.showPinOnMap.ShowPinOnMapEventParameters;

public class ShowPinOnMapEventHandler implements WizardEventHandler {
    @Override
    public void fire(MessageEvent messageEvent, WizardHandler wizardHandler) {
        ShowPinOnMapEventParameters params = ((ShowPinOnMapEvent) messageEvent).getParameters();
        Point pin = getPoint(params, wizardHandler.getWizardActivity());
        GPEventBus.getInstance().post(new CalloutShowEvent(pin, Utils.getInstance().addNewLines(params.getInfo()), true));
        wizardHandler.getWizardActivity().getMapActionInterface().zoomToGeometry(pin, true);
    }

    private Point getPoint(ShowPinOnMapEventParameters params, IWizardActivity wizardActivity) {
        Point result = null;
        // Both strings must be present; an unparsable value is logged and leaves the result null.
        if (params.getLongitude() != null && params.getLatitude() != null) {
            double x;
            double y;

            try {
                // Longitude becomes x and latitude becomes y.
                x = Double.parseDouble(params.getLongitude());
                y = Double.parseDouble(params.getLatitude());
                result = new Point(x, y, wizardActivity.getMapActionInterface().getSpatialReference());
            } catch (Exception e) {
                Log.w(ShowPinOnMapEventHandler.class.getName(), "No coordinates available", e);
            }

        }

        if (result != null) {
            int epsgId = wizardActivity.getMapActionInterface().getEpsgId();
            // For example, a spatialreference of "4326" with a map EPSG of 2180 triggers
            // reprojection, while a null value or one equal to the map's code keeps the point as
            // built. A non-numeric value throws NumberFormatException here, outside the try.
            if (params.getSpatialreference() != null && Integer.parseInt(params.getSpatialreference()) != epsgId) {
                SpatialReference sr = wizardActivity.getMapActionInterface().getSpatialReference();
                SpatialReference defSr = SpatialReference.create(Integer.parseInt(params.getSpatialreference()));
                // the coordinates are given in the event's reference, reproject them to the map's
                result = (Point) GeometryEngine.project(new Point(result.getX(), result.getY(), defSr), sr);

            }

        }
        // Returns null when the coordinates were missing or unparsable.
        return result;
    }

    @Override
    public boolean isUnregisterAllEvents() {
        return true;
    }

}
