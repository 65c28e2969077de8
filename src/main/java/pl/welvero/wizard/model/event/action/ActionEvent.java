/*
 * Event of type action that carries an Action; WizardInstance.startWithData sends one with action
 * id init and the caller's form data.
 */
package pl.welvero.wizard.model.event.action;

import pl.welvero.wizard.model.event.MessageEvent;

public class ActionEvent implements MessageEvent<Action> {
    public static final String TYPE = "action";

    @Override
    public String getType() {
        return TYPE;
    }

    private Action parameters;

    @Override
    public Action getParameters() {
        return parameters;
    }

    public void setParameters(Action parameters) {
        this.parameters = parameters;
    }
}
