/*
 * Receives the outcome of a POST: a status code with its body, or an error text.
 */
package pl.welvero.wizard.client;

public interface HttpResponseCallback {

    void onResponse(int code, String json) throws WizardClientException;

    void onError(String error) throws WizardClientException;
}
