/*
 * Parameters of a showOnMap event: the id of a map layer and the id of an object in that layer.
 * objectId is typed Object, so any value type can be held, and toString prints both fields.
 */
package pl.welvero.wizard.model.event.showOnMap;

import pl.welvero.wizard.model.event.EventParameters;

public class ShowOnMapEventParameters implements EventParameters {

  private String layerId;

  private Object objectId;

  public String getLayerId() {
    return layerId;
  }

  public void setLayerId(String layerId) {
    this.layerId = layerId;
  }

  public Object getObjectId() {
    return objectId;
  }

  public void setObjectId(Object objectId) {
    this.objectId = objectId;
  }

  @Override
  public String toString() {
    return "ShowOnMapEventParameters [layerId = " + layerId + ", objectId = " + objectId + "]";
  }

}
