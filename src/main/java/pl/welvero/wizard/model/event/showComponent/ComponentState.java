package pl.welvero.wizard.model.event.showComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * What a component shows and how it behaves. values and max start null, so callers check them;
 * actions and components start empty, so callers can loop over them at once. visible starts true.
 */
public class ComponentState {

  private Object value;
  private List<Value> values;
  private Object defaultValue;
  private String alias;
  private String description;
  private String error;
  private String style;
  /**
   * Upper bound: the largest number, or the longest text, the component accepts.
   */
  private Double max;
  private boolean visible = true;
  private List<ComponentAction> actions = new ArrayList<ComponentAction>();
  private List<Component> components = new ArrayList<Component>();

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public List<Value> getValues() {
    return values;
  }

  public void setValues(List<Value> values) {
    this.values = values;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public Double getMax() {
    return max;
  }

  public void setMax(Double max) {
    this.max = max;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public List<ComponentAction> getActions() {
    return actions;
  }

  public void setActions(List<ComponentAction> actions) {
    this.actions = actions;
  }

  public List<Component> getComponents() {
    return components;
  }

  public void setComponents(List<Component> components) {
    this.components = components;
  }

}
