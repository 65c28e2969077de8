/*
 * Supplies the type name of the wizard activity's report geometry as the component's value and has
 * no on-screen view. getMainView returns null and hasFormView reports false. getValue looks the
 * geometry up on every call and maps its type through mapGeometryTypeToString.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.widget.LinearLayout;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryType;

import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;

/**
 * Component showing geometry type
 */
public class GeometryJSONTypeComponent extends WizardComponent<LinearLayout>
{
    public GeometryJSONTypeComponent(final Component definition, final Context context, WizardHandler wizardHandler)
    {
        super(definition, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView()
    {
        return null;
    }
    
    /**
     * Only points, polygons and polylines have names; any other geometry type maps to an empty
     * string.
     */
    private String mapGeometryTypeToString(final GeometryType geometryType)
    {
        switch (geometryType) {
        case POINT:
            return "esriGeometryPoint";
        case POLYGON:
            return "esriGeometryPolygon";
        case POLYLINE:
            return "esriGeometryPolyline";
        }
        return "";
    }
    
    @Override
    public boolean hasFormView()
    {
        return false;
    }
    
    @Override
    public Object getValue()
    {
        Geometry reportGeometry = getWizardHandler().getWizardActivity().getReportGeometry();
        // Without a report geometry the value is null, not an empty string.
        return reportGeometry != null ? mapGeometryTypeToString(reportGeometry.getGeometryType()) : null;
    }
}
