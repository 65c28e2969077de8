/*
 * Shows a labelled checkbox whose label and initial state come from the component definition, and
 * reports the checked state as the form value.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class BooleanComponent extends WizardComponent<LinearLayout> {

    private CheckBox checkbox;
    private LinearLayout layout;

    public BooleanComponent(Component definition, Context context, WizardHandler wizardHandler) {
        super(definition, context, wizardHandler);
    }

    @Override
    public LinearLayout getMainView() {
        // Inflated once; later calls return the same layout.
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_boolean_component, null, false);
            checkbox = (CheckBox) layout.findViewById(R.id.wbcCheckBox);
            ComponentState componentState = getDefinition().getComponentState();
            checkbox.setText(componentState.getAlias());
            // Checked only when the value is exactly Boolean.TRUE; null, FALSE or a string "true"
            // leave it unchecked.
            checkbox.setChecked(Boolean.TRUE.equals(componentState.getValue()));
        }
        return layout;
    }

    @Override
    public Object getValue() {
        // Requires getMainView to have run, since the checkbox is created there.
        return checkbox.isChecked();
    }

}
