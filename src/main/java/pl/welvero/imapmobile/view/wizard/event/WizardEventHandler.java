/*
 * Contract for wizard event handlers: fire acts on one event using the wizard handler, and
 * isUnregisterAllEvents reports a flag for each handler.
 */
package pl.welvero.imapmobile.view.wizard.event;

import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.MessageEvent;

public interface WizardEventHandler {
    void fire(MessageEvent messageEvent, WizardHandler wizardHandler);
    boolean isUnregisterAllEvents();
}
