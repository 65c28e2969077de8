/*
 * Callback contract for three operations (edit, delete and visibility change), each receiving a
 * MapService together with a GPMapService.
 */
package pl.welvero.imapmobile.view.adapter;

import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

public interface ILegendAdapterContextOperations {

    void onEditClick(MapService mapService, GPMapService gpMapService);

    void onDeleteClick(MapService mapService, GPMapService gpMapService);

    void onLayerVisibilityChanged(MapService mapService, GPMapService gpMapService);
}
