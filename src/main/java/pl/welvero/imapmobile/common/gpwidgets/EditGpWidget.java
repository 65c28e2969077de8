package pl.welvero.imapmobile.common.gpwidgets;

import android.app.Activity;
import android.content.Intent;

import com.esri.arcgisruntime.mapping.view.Graphic;

import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.map.IGPMapView;

public class EditGpWidget {
    private IGPMapView gpMapView;

    public EditGpWidget(IGPMapView gpMapView){
        this.gpMapView = gpMapView;
    }

    /**
     * The error screen opens only for a returned graphic that already has an OBJECTID and is not
     * editable. A missing "isReportEditable" extra counts as not editable.
     */
    public void onSelectFeatureToEditResult(Intent data, Activity activity) {
        if(data != null && data.hasExtra("selectedFeature")){
            Graphic graphic = (Graphic) data.getExtras().get("selectedFeature");
            boolean isReportEditable = data.getExtras().getBoolean("isReportEditable", false);

            if (graphic != null && graphic.getAttributes().containsKey("OBJECTID") && !isReportEditable) {
                ActivityManager.getInstance().showReportGeometryErrorActivity(activity, graphic);
            }
        }
    }

    public void showGeometryToEdit(Graphic graphic){

    }
}
