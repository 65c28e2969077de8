package pl.welvero.wizard.model.event.showComponent;

/**
 * An action a component offers, e.g. type "select" or "submit", sent back under actionId.
 */
public class ComponentAction {

  private String actionId;
  private String type;

  public String getActionId() {
    return actionId;
  }

  public void setActionId(String actionId) {
    this.actionId = actionId;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

}
