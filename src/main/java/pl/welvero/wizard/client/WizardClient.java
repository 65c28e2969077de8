/*
 * Sends one wizard message to the service and hands the parsed reply to a payload callback. Each
 * call builds the address from the service URL, wizard id and optional language, serializes the
 * payload to JSON, and posts it through the injected HttpHelper. A 200 reply is parsed back into a
 * MessagePayload. Any other status or transport error becomes a WizardClientException thrown from
 * inside the HttpHelper callback.
 */
package pl.welvero.wizard.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.welvero.wizard.model.MessagePayload;
import pl.welvero.wizard.model.WizardModelHelper;

public class WizardClient {

    private final String serviceUrl;
    private final String wizardId;
    private final HttpHelper httpHelper;

    public WizardClient(String serviceUrl, String wizardId, HttpHelper httpHelper) {
        this.serviceUrl = serviceUrl;
        this.wizardId = wizardId;
        this.httpHelper = httpHelper;
    }

    public void invoke(RequestMetadata requestMetadata,
            WizardPayloadResponseCallback callback) throws WizardClientException {
        // Delegates with a null message payload.
        this.invoke(null, requestMetadata, callback);
    }

    public void invoke(MessagePayload message,
            RequestMetadata requestMetadata,
            WizardPayloadResponseCallback callback) throws WizardClientException {
        doPost(message, requestMetadata, callback);
    }

    private void doPost(MessagePayload messagePayload, RequestMetadata requestMetadata, final WizardPayloadResponseCallback callback) throws WizardClientException {
        String address = serviceUrl + "/" + wizardId;
        // The language is appended only when it is non-blank, and it is added as given: base svc,
        // id w1 and lang pl give svc/w1?lang=pl.
        if(requestMetadata.getLang()!=null && !requestMetadata.getLang().trim().isEmpty())
            address += "?lang="+requestMetadata.getLang();
        // Final so that the anonymous callback below can reuse the same helper to parse the reply.
        final WizardModelHelper modelHelper = new WizardModelHelper();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("ClientType", requestMetadata.getClientId());
        String json = modelHelper.toString(messagePayload);

        httpHelper.doPost(address, headers, json, new HttpResponseCallback() {
            @Override
            public void onResponse(int code, String response) throws WizardClientException {
                if (code == 200) {
                    // Parse failures are wrapped, so the payload callback is reached only with a
                    // successfully parsed reply.
                    try {
                        MessagePayload responsePayload = modelHelper.fromString(response);
                        callback.onPayloadReceived(responsePayload);
                    } catch (IOException | IllegalArgumentException e) {
                        throw new WizardClientException("Błąd podczas parsowania odpowiedzi", e);
                    }
                } else {
                    // Every status other than 200 counts as a failure, including other 2xx codes;
                    // the code and body go into the message.
                    throw new WizardClientException("Serwer odpowiedział błędem: "+code+" - "+response);
                }
            }

            @Override
            public void onError(String error) throws WizardClientException {
                // The transport's error text becomes the exception message, with no cause
                // attached.
                throw new WizardClientException(error);
            }
        });
    }
}
