package pl.welvero.imapmobile.common.gpwidgets;

import android.app.Activity;
import android.content.Intent;

import com.esri.arcgisruntime.mapping.view.Graphic;

import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.map.IGPMapView;

public class EditGpWidget {
    private IGPMapView gpMapView;

    public EditGpWidget(IGPMapView gpMapView){
        this.gpMapView = gpMapView;
    }

    /**
     * Only a returned graphic that already has an OBJECTID is used: the error screen opens for one
     * that is not editable, an editable one is shown to edit. A missing "isReportEditable" extra
     * counts as not editable.
     */
    public void onSelectFeatureToEditResult(Intent data, Activity activity) {
        if(data != null && data.hasExtra("selectedFeature")){
            Graphic graphic = (Graphic) data.getExtras().get("selectedFeature");
            boolean isReportEditable = data.getExtras().getBoolean("isReportEditable", false);

            if (graphic != null && graphic.getAttributes().containsKey("OBJECTID")) {
                if (!isReportEditable) {
                    ActivityManager.getInstance().showReportGeometryErrorActivity(activity, graphic);
                } else {
                    showGeometryToEdit(graphic);
                }
            }
        }
    }

    /**
     * Zooms to the report and hands it to the open report widget, whose next save carries its
     * attributes, so the report is updated.
     */
    public void showGeometryToEdit(Graphic graphic){
        gpMapView.zoomToGeometry(graphic.getGeometry());
        GPEventBus.getInstance().post(graphic);
    }
}
