package pl.welvero.wizard.model.event.showComponent;

import pl.welvero.wizard.model.event.EventParameters;

/**
 * One wizard component: its type (which view shows it), its id, the form key its value is
 * returned under, and its state. All start null.
 */
public class Component implements EventParameters {

  private String type;
  private String componentId;
  /**
   * Form data key for the component's value; null or empty means the component returns nothing.
   */
  private String returns;
  private ComponentState componentState;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getComponentId() {
    return componentId;
  }

  public void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  public String getReturns() {
    return returns;
  }

  public void setReturns(String returns) {
    this.returns = returns;
  }

  public ComponentState getComponentState() {
    return componentState;
  }

  public void setComponentState(ComponentState componentState) {
    this.componentState = componentState;
  }

}
