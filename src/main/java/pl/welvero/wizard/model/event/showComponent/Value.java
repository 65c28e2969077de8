package pl.welvero.wizard.model.event.showComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * One choice of a list-like component: the value returned when it is picked, the text shown for
 * it, and extra keys such as an image.
 */
public class Value {

  private Object value;
  private String description;
  /**
   * Never null; ValueConverter fills it in place.
   */
  private Map<String, Object> extra = new HashMap<String, Object>();

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Map<String, Object> getExtra() {
    return extra;
  }

}
