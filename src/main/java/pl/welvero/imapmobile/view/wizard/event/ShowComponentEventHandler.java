/*
 * Replaces the wizard content with one component built from a show-component event. The handler's
 * view is reset first, then a new factory builds the component from the event parameters, and the
 * activity shows it.
 */
package pl.welvero.imapmobile.view.wizard.event;

import pl.welvero.imapmobile.view.wizard.WizardComponentFactory;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.imapmobile.view.wizard.component.WizardComponent;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.showComponent.ShowComponentEvent;

public class ShowComponentEventHandler implements WizardEventHandler {
    @Override
    public void fire(MessageEvent messageEvent, WizardHandler wizardHandler) {
        wizardHandler.resetView();
        ShowComponentEvent event = ((ShowComponentEvent) messageEvent);

        // A new factory, bound to the activity and the handler, is created for each event.
        WizardComponent component = new WizardComponentFactory(wizardHandler.getWizardActivity().getActivity(), wizardHandler).create(event.getParameters());
        wizardHandler.getWizardActivity().setWizardContentView(component);

    }

    @Override
    public boolean isUnregisterAllEvents() {
        return true;
    }

}
