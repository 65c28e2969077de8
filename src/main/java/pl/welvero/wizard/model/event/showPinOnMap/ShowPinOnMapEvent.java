/*
 * Event of type showPinOnMap, carrying a ShowPinOnMapEventParameters object. It can be built empty
 * and filled through the setter, or built with its parameters. The TYPE string is the registry key
 * MessageEventConverter uses for it.
 */
package pl.welvero.wizard.model.event.showPinOnMap;

import pl.welvero.wizard.model.event.MessageEvent;

public class ShowPinOnMapEvent implements MessageEvent<ShowPinOnMapEventParameters> {
  public static final String TYPE = "showPinOnMap";

  public ShowPinOnMapEvent() {
  }

  public ShowPinOnMapEvent(ShowPinOnMapEventParameters parameters) {
    super();
    this.parameters = parameters;
  }

  @Override
  public ShowPinOnMapEventParameters getParameters() {
    return parameters;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  public void setParameters(ShowPinOnMapEventParameters parameters) {
    this.parameters = parameters;
  }

  private ShowPinOnMapEventParameters parameters;

}
