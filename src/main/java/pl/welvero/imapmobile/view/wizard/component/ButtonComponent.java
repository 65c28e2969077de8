/*
 * Renders an in-form button whose click either closes the wizard, with style "exitButton", or
 * sends its submit action with the current form data, and with style "backButton" binds its
 * actions to the back key.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentAction;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class ButtonComponent extends WizardComponent<Button> {

    private Button view;

    public ButtonComponent(Component definition, Context context, WizardHandler wizardHandler) {
        super(definition, context, wizardHandler);
    }

    @Override
    public Button getMainView() {
        // Built once; the back-key binding happens only on the first call.
        if (view == null) {
            final ComponentState componentState = getDefinition().getComponentState();
            view = (Button) getInflater().inflate(R.layout.wizard_button_component, null, false);
            view.setText(componentState.getAlias());

            for (final ComponentAction action : componentState.getActions()) {
                if ("submit".equals(action.getType())) {
                    // Each submit action replaces the previous click listener, so with several of
                    // them the last one handles clicks.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("exitButton".equals(getDefinition().getComponentState().getStyle())) {
                                getWizardHandler().closeWizard();
                            } else {
                                getWizardHandler().sendAction(action.getActionId(), getDefinition().getComponentId());
                            }
                        }
                    });

                }
                // This check sits outside the submit test, so with style "backButton" every action
                // of any type is passed to attachActionToBack, in list order.
                if ("backButton".equals(componentState.getStyle())) {
                    getWizardHandler().attachActionToBack(action.getActionId(), getDefinition().getComponentId());
                }
            }
        }
        return view;
    }

    @Override
    public Object getValue() {
        // Returns the button's label, which exists only after getMainView has built the button.
        return view.getText().toString();
    }

}
