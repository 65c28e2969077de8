/*
 * Event of type closeWizard that carries no parameters, so getParameters always returns null.
 */
package pl.welvero.wizard.model.event;

public class CloseWizardEvent implements MessageEvent<EventParameters> {
    public static String TYPE = "closeWizard";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public EventParameters getParameters() {
        return null;
    }
}
