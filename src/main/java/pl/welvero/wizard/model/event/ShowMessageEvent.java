/*
 * Event of type showMessage whose parameters are a Component; the parameters stay null until
 * setParameters is called.
 */
package pl.welvero.wizard.model.event;

import pl.welvero.wizard.model.event.showComponent.Component;

public class ShowMessageEvent implements MessageEvent<Component> {
    public static final String TYPE = "showMessage";

    @Override
    public String getType() {
        return TYPE;
    }

    private Component parameters;

    @Override
    public Component getParameters() {
        return parameters;
    }

    public void setParameters(Component parameters) {
        this.parameters = parameters;
    }

}
