/*
 * Supplies a geometry as JSON text and shows it in a text field whose hint is the component alias.
 * getValue resolves the JSON lazily and keeps the result: it takes the component state's value
 * first, and otherwise the wizard activity's report geometry. getMainView inflates the layout once
 * and fills the field from getValue.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.esri.arcgisruntime.geometry.Geometry;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

/**
 * Component representing geometry
 */
public class GeometryJsonComponent extends WizardComponent<LinearLayout>
{
    /**
     * Cache for getValue; once it is non-null it is returned as is, so later changes to the report
     * geometry are not picked up.
     */
    private String geometryJson;

    private LinearLayout layout;

    public GeometryJsonComponent(final Component definition, final Context context, WizardHandler wizardHandler)
    {
        super(definition, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView()
    {
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_text_component, null, false);
            final EditText text = layout.findViewById(R.id.wtcEditText);

            text.setHint(getDefinition().getComponentState().getAlias());
            // The field shows what getValue returns; getValue itself reads the cache, not this
            // field.
            text.setText((String) getValue());
        }
        return layout;
    }

    @Override
    public Object getValue()
    {
        // Example: a state value that is set wins as its string; an empty state with a geometry
        // present gives geometry.toJson(); if both are missing the result is null, and the lookup
        // is repeated on the next call.
        if (geometryJson == null) {
            final ComponentState state = getDefinition().getComponentState();
            geometryJson = state.getValue() != null ? state.getValue().toString() : null;
        }

        if (geometryJson == null) {
            final Geometry geometry = getWizardHandler().getWizardActivity().getReportGeometry();
            if (geometry != null) {
                geometryJson = geometry.toJson();
            }
        }
        return geometryJson;
    }

}
