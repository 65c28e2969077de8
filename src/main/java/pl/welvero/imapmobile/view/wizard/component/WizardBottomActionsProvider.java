/*
 * Builds the toolbar action view for the wizard's bottom actions. It asks the handler for its
 * current components and places each one's view in a single horizontal row.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ActionProvider;

import pl.welvero.imapmobile.view.wizard.WizardHandler;

public class WizardBottomActionsProvider extends ActionProvider {
    private final WizardHandler wizardHandler;

    public WizardBottomActionsProvider(Context context, WizardHandler wizardHandler) {
        super(context);
        this.wizardHandler = wizardHandler;
    }

    @Override
    public View onCreateActionView() {
        LinearLayoutCompat layout = new LinearLayoutCompat(getContext());
        // Each call builds fresh views, in the order the handler returns the components.
        for (WizardComponent component : wizardHandler.getBottomActions()) {
            layout.addView(component.getView());
        }
        return layout;
    }
}
