/*
 * Defines a hidden bottom-bar button whose submit actions fire as soon as its view is first built,
 * with no user click. For each submit action it either closes the wizard, when the style is
 * "exitButton", or sends the action with the current form data; with style "backButton" it also
 * binds the action to the back key.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentAction;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class AutoButtonComponent extends WizardComponent<Button> {

    private Button view;

    public AutoButtonComponent(Component definition, Context context, WizardHandler wizardHandler) {
        super(definition, context, wizardHandler);
    }


    @Override
    public void updateWizard() {
        // Registers this component in the handler's bottom-action list, which resetView empties.
        getWizardHandler().addBottomActionComponent(this);
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f);
    }

    @Override
    public Button getMainView() {
        // The actions fire only on the first call; later calls return the same button without
        // sending again.
        if (view == null) {
            final ComponentState componentState = getDefinition().getComponentState();
            view = (Button) getInflater().inflate(R.layout.wizard_action_button_component, null, false);
            // GONE keeps the button invisible and out of the layout.
            view.setVisibility(View.GONE);
            view.setText(componentState.getAlias());

            for (final ComponentAction action : componentState.getActions()) {
                if ("submit".equals(action.getType())) {
                    if ("exitButton".equals(getDefinition().getComponentState().getStyle())) {
                        getWizardHandler().closeWizard();
                    } else {
                        getWizardHandler().sendAction(action.getActionId(), getDefinition().getComponentId());
                    }

                    if ("backButton".equals(componentState.getStyle())) {
                        getWizardHandler().attachActionToBack(action.getActionId(), getDefinition().getComponentId());
                    }
                }
            }
        }
        return view;
    }

    @Override
    public boolean hasFormView() {
        return false;
    }
}
