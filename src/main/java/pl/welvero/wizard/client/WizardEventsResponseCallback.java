/*
 * Receives the events of a wizard reply and may fail with WizardClientException.
 */
package pl.welvero.wizard.client;

import java.util.List;

import pl.welvero.wizard.model.event.MessageEvent;

public interface WizardEventsResponseCallback {

    void onEventsReceived(List<MessageEvent> events) throws WizardClientException;
}
