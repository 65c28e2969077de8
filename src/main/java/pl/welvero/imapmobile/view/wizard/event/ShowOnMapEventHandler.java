package pl.welvero.imapmobile.view.wizard.event;

import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.showOnMap.ShowOnMapEvent;

public class ShowOnMapEventHandler implements WizardEventHandler {
    @Override
    public void fire(MessageEvent messageEvent, WizardHandler wizardHandler) {
        ShowOnMapEvent event = (ShowOnMapEvent) messageEvent;
        String layer = event.getParameters().getLayerId();
        GPMap map = wizardHandler.getWizardActivity().getMapActionInterface().getGpMap();
        // Nothing happens without a layer id.
        if (layer != null) {
            MapService serviceToShow = null;
            // Finds the first map service whose id matches the layer id by content and stops
            // there.
            for (int i = 0; i < map.getMapServices().size(); i++) {
                if (layer.contentEquals(((MapService) map.getMapServices().get(i)).getId())) {
                    serviceToShow = (MapService) map.getMapServices().get(i);
                    break;
                }
            }
            if (serviceToShow == null) return;
        }
    }

    @Override
    public boolean isUnregisterAllEvents() {
        return true;
    }

}
