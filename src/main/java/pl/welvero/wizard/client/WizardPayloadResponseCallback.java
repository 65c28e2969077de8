package pl.welvero.wizard.client;

import pl.welvero.wizard.model.MessagePayload;

/**
 * Receives the decoded payload of a successful HTTP 200 reply.
 */
public interface WizardPayloadResponseCallback {

    void onPayloadReceived(MessagePayload responsePayload) throws WizardClientException;
}
