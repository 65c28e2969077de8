/*
 * Renders a server-defined action button for the wizard's bottom bar and wires its submit actions
 * to the WizardHandler. Building the view also has side effects that depend on the component's
 * style: "backButton" binds the action to the back key, "autoButton" sends it at once, and
 * "exitButton" makes a click close the wizard instead of sending.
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

/**
 * Komponent pozwalający wyrenderować przycisk akcji.
 */
public class ActionButtonComponent extends WizardComponent<Button> {

    private Button view;

    public ActionButtonComponent(final Component definition, final Context context, final WizardHandler wizardHandler) {
        super(definition, context, wizardHandler);
    }

    /**
     * Registers this component in the handler's bottom-action list, which resetView empties.
     */
    @Override
    public void updateWizard() {
        getWizardHandler().addBottomActionComponent(this);
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        // Fills both directions with weight 0.9 when placed in a LinearLayout.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f);
    }

    @Override
    public Button getMainView() {
        // Built once; the back binding and automatic sending happen only on the first call, and
        // later calls return the same button.
        if (view == null) {
            final ComponentState componentState = getDefinition().getComponentState();
            view = (Button) getInflater().inflate(R.layout.wizard_action_button_component, null, false);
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

                    if ("backButton".equals(componentState.getStyle())) {
                        getWizardHandler().attachActionToBack(action.getActionId(), getDefinition().getComponentId());
                    } else if (componentState.getStyle() != null && componentState.getStyle().contentEquals("autoButton")) {
                        getWizardHandler().sendAction(action.getActionId(), getDefinition().getComponentId());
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

    @Override
    public Object getValue() {
        // Returns the button's label, which exists only after getMainView has built the button.
        return view.getText().toString();
    }

}
