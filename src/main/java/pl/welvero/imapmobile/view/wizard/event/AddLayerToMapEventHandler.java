/*
 * Turns an add-layer wizard event into a map service and posts it on the app event bus as a layer
 * change. The service's URL, type, security flag, id and label come from the event's service
 * definition. Its renderer, callout templates, where filter and description go into the service
 * params, and the optional join data becomes the layer data.
 */
package pl.welvero.imapmobile.view.wizard.event;

import pl.welvero.imapmobile.common.event.ChangeLayersEvent;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.layers.AdditionalLayerData;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.MapServiceType;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.addLayer.AddLayerToMapEvent;
import pl.welvero.wizard.model.event.addLayer.LayerAdditionalData;
import pl.welvero.wizard.model.event.addLayer.LayerDefinition;

public class AddLayerToMapEventHandler implements WizardEventHandler {
    @Override
    public void fire(MessageEvent messageEvent, WizardHandler handler) {
        AddLayerToMapEvent event = ((AddLayerToMapEvent) messageEvent);
        LayerDefinition definition = event.getParameters();
        MapService service = new MapService();
        service.setServiceUrl(definition.getService().getUrl());
        // Enum valueOf needs the type string to match a constant name exactly: an unknown name
        // throws IllegalArgumentException and null throws NullPointerException.
        service.setType(MapServiceType.valueOf(definition.getService().getType()));
        service.setSecured(definition.getService().isSecured());
        service.setId(definition.getService().getMapId());
        service.setLabel(definition.getService().getLabel());
        service.getParams().addParam("renderer", definition.getRenderer());
        service.getParams().addParam("calloutTitleTemplate", definition.getService().getCalloutTitleTemplate());
        service.getParams().addParam("calloutDetailTemplate", definition.getService().getCalloutDetailTemplate());
        service.getParams().addParam("where", definition.getService().getWhere());
        service.getParams().addParam("description", definition.getService().getDescription());
        LayerAdditionalData extData = event.getParameters().getAdditionalData();
        // Without additional data the service keeps whatever layer data it starts with.
        if (extData != null) {
            service.setLayerData(new AdditionalLayerData(extData.getJoinFieldName(), extData.getValueFieldsNames(), extData.getValues()));
        }
        // The posted change holds only this one service and has replaceExisting set to true.
        GPEventBus.getInstance().post(new ChangeLayersEvent().add(service).setReplaceExisting(true));
    }

    @Override
    public boolean isUnregisterAllEvents() {
        return false;
    }

}
