/*
 * Checked exception used for wizard client failures, optionally wrapping the underlying cause.
 */
package pl.welvero.wizard.client;

public class WizardClientException extends Exception {

    public WizardClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public WizardClientException(String message) {
        super(message);
    }
}
