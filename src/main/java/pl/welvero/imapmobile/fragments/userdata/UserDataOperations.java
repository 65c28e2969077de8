/*
 * Actions on a stored KML file: show it on the map, email it, or delete it by path.
 */
package pl.welvero.imapmobile.fragments.userdata;

import pl.welvero.imapmobile.model.data.kml.KmlFile;

public interface UserDataOperations {
    void showOnMap(KmlFile kmlFile);
    void sendEmail(String filepath);
    void deleteKml(String filepath);
}
