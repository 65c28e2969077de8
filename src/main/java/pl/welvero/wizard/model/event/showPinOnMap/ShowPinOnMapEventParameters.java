package pl.welvero.wizard.model.event.showPinOnMap;

import pl.welvero.wizard.model.event.EventParameters;

/**
 * Parameters for ShowPinOnMapEvent: a point given as text (longitude and latitude in the
 * spatial reference whose EPSG code is spatialreference) and the text shown at the pin.
 */
public class ShowPinOnMapEventParameters implements EventParameters {

  private String latitude;
  private String longitude;
  private String spatialreference;
  private String info;

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getSpatialreference() {
    return spatialreference;
  }

  public void setSpatialreference(String spatialreference) {
    this.spatialreference = spatialreference;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

}
