/*
 * Base for wizard events, each carrying the fixed id of its component.
 */
package pl.welvero.imapmobile.view.wizard;

public abstract class WizardComponentEvent {
    private final int componentId;

    public WizardComponentEvent(int componentId) {
        this.componentId = componentId;
    }

    public int getComponentId() {
        return componentId;
    }
}
