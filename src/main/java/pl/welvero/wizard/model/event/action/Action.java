package pl.welvero.wizard.model.event.action;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.wizard.model.event.EventParameters;

/**
 * Parameters of an action event: which action was taken, from which component, and the form
 * values at that moment. Form data starts as an empty map.
 */
public class Action implements EventParameters {

    private String actionId;
    private String componentId;
    private Map<String, Object> formData = new HashMap<String, Object>();

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public Map<String, Object> getFormData() {
        return formData;
    }

    public void setFormData(Map<String, Object> formData) {
        this.formData = formData;
    }
}
