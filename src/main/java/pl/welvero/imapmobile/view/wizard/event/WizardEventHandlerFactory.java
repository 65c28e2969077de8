/*
 * Maps a wizard message event to a new handler instance by checking its runtime type in a fixed
 * order, and returns null for any type not listed.
 */
package pl.welvero.imapmobile.view.wizard.event;

import pl.welvero.wizard.model.event.CloseWizardEvent;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.ShowMessageEvent;
import pl.welvero.wizard.model.event.addLayer.AddLayerToMapEvent;
import pl.welvero.wizard.model.event.showComponent.ShowComponentEvent;
import pl.welvero.wizard.model.event.showOnMap.ShowOnMapEvent;
import pl.welvero.wizard.model.event.showPinOnMap.ShowPinOnMapEvent;

public class WizardEventHandlerFactory {
    /**
     * A fresh handler is created on every call, and callers must deal with the null result for
     * unsupported events.
     */
    public static WizardEventHandler create(MessageEvent messageEvent) {
        // The first matching instanceof wins, which matters only if one event class extends
        // another.
        if (messageEvent instanceof CloseWizardEvent) {
            return new CloseWizardEventHandler();
        } else if (messageEvent instanceof AddLayerToMapEvent) {
            return new AddLayerToMapEventHandler();
        } else if (messageEvent instanceof ShowComponentEvent) {
            return new ShowComponentEventHandler();
        } else if (messageEvent instanceof ShowMessageEvent) {
            return new ShowMessageEventHandler();
        } else if (messageEvent instanceof ShowPinOnMapEvent) {
            return new ShowPinOnMapEventHandler();
        } else if (messageEvent instanceof ShowOnMapEvent) {
            return new ShowOnMapEventHandler();
        }
        return null;
    }
}
