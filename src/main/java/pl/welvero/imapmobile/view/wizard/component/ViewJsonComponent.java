/*
 * Supplies a wizard form value that describes the map's current extent. The main view is an empty
 * layout, and getValue turns the extent's envelope into a JSON string in the map's spatial
 * reference.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.widget.LinearLayout;

import com.esri.arcgisruntime.geometry.Envelope;

import pl.welvero.imapmobile.common.identify.IdentifyUtils;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;

public class ViewJsonComponent extends WizardComponent<LinearLayout> {
    public ViewJsonComponent(Component definition, Context context, WizardHandler wizardHandler) {
        super(definition, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {
        return new LinearLayout(getContext());
    }

    @Override
    public Object getValue() {
        // The extent is read on every call, so the form gets whatever extent the map shows at the
        // moment it is collected.
        Envelope geometry = getWizardHandler().getWizardActivity().getMapActionInterface().getGPMap().getExtent().getExtent();
        return IdentifyUtils.getInstance().geometryAsJSONString(geometry, getWizardHandler().getWizardActivity().getMapActionInterface().getSpatialReference());
    }
}
