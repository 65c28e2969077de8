/*
 * Has no form view. When updateWizard runs, it sets the wizard title from the state value, using
 * an empty title when that value is null.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.View;

import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;

public class TitleComponent extends WizardComponent {

    public TitleComponent(Component component, Context context, WizardHandler wizardHandler) {
        super(component, context, wizardHandler);
    }

    @Override
    public void updateWizard() {
        Object title = getDefinition().getComponentState().getValue();
        getWizardHandler().updateTitle(title != null ? title.toString() : "");
    }

    @Override
    public View getMainView() {
        return null;
    }

    @Override
    public boolean hasFormView() {
        return false;
    }
}
