/*
 * Shows the wizard's message as a non-cancelable dialog whose title and text come from the event's
 * components of type title and description. Pressing its only button closes the wizard.
 */
package pl.welvero.imapmobile.view.wizard.event;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.ShowMessageEvent;
import pl.welvero.wizard.model.event.showComponent.Component;

public class ShowMessageEventHandler implements WizardEventHandler {
    @Override
    public void fire(MessageEvent messageEvent, WizardHandler wizardHandler) {
        ShowMessageEvent event = ((ShowMessageEvent) messageEvent);
        String title = null, description = null;
        // Every component is scanned, so if a type appears more than once the last value wins.
        // Values are cast to String, and a non-string value throws ClassCastException.
        for (Component component : event.getParameters().getComponentState().getComponents()) {
            if ("title".equals(component.getType())) {
                title = (String) component.getComponentState().getValue();
            } else if ("description".equals(component.getType())) {
                description = (String) component.getComponentState().getValue();
            }
        }
        // If neither text is found no dialog appears, and the wizard stays open.
        if (title != null || description != null) {
            // Because the dialog cannot be cancelled, the button is the only way to dismiss it.
            new AlertDialog.Builder(wizardHandler.getWizardActivity().getActivity()).setTitle(title).setMessage(description).setCancelable(false).setPositiveButton(R.string.abc_action_mode_done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    wizardHandler.getWizardActivity().closeWizard();
                }
            }).show();
        }
    }

    @Override
    public boolean isUnregisterAllEvents() {
        return true;
    }

}
