/*
 * Event of type showComponent whose parameters are a Component. The TYPE string is the key
 * MessageEventConverter uses to find its converter, and parameters stay null until the setter is
 * called.
 */
package pl.welvero.wizard.model.event.showComponent;

import pl.welvero.wizard.model.event.MessageEvent;

public class ShowComponentEvent implements MessageEvent<Component> {
  public static final String TYPE = "showComponent";

  @Override
  public Component getParameters() {
    return parameters;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  public void setParameters(Component parameters) {
    this.parameters = parameters;
  }

  private Component parameters;

}
