/*
 * Handles a close event by asking the wizard activity to close the wizard. It ignores the event's
 * contents and reports true for unregistering all events.
 */
package pl.welvero.imapmobile.view.wizard.event;

import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.MessageEvent;

public class CloseWizardEventHandler implements WizardEventHandler {
    @Override
    public void fire(MessageEvent messageEvent, WizardHandler wizardHandler) {
        wizardHandler.getWizardActivity().closeWizard();
    }

    @Override
    public boolean isUnregisterAllEvents() {
        return true;
    }

}
