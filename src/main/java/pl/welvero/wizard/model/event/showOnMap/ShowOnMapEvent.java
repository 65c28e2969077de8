/*
 * Event of type showOnMap whose parameters name a map layer and an object on it. It can be built
 * empty and filled through the setter, or built with its parameters; the empty form leaves
 * parameters null.
 */
package pl.welvero.wizard.model.event.showOnMap;

import pl.welvero.wizard.model.event.MessageEvent;

public class ShowOnMapEvent implements MessageEvent<ShowOnMapEventParameters> {
  public static final String TYPE = "showOnMap";

  public ShowOnMapEvent() {
  }

  public ShowOnMapEvent(ShowOnMapEventParameters parameters) {
    super();
    this.parameters = parameters;
  }

  @Override
  public ShowOnMapEventParameters getParameters() {
    return parameters;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  public void setParameters(ShowOnMapEventParameters parameters) {
    this.parameters = parameters;
  }

  private ShowOnMapEventParameters parameters;

}
