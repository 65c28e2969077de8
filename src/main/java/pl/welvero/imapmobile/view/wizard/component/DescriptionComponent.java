/*
 * Displays read-only text taken from the component's value and adds nothing to the wizard's bottom
 * bar or search.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class DescriptionComponent extends WizardComponent {

    private TextView textView;

    public DescriptionComponent(Component compDefinition, Context context, WizardHandler wizardHandler) {
        super(compDefinition, context, wizardHandler);
    }

    @Override
    public boolean hasFormView() {
        return true;
    }

    /**
     * Registers nothing with the handler, unlike the button components.
     */
    @Override
    public void updateWizard() {

    }

    @Override
    public View getMainView() {
        // Inflated once; later calls return the same view.
        if (textView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textView = (TextView) inflater.inflate(R.layout.wizard_description_component, null, false);
            ComponentState componentState = getDefinition().getComponentState();
            // A null value shows no text; any other value is shown through its toString.
            textView.setText(componentState.getValue() != null ? componentState.getValue().toString() : null);
        }
        return textView;
    }

}
