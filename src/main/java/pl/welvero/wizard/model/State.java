/*
 * Contract for a wizard state node: an id, a data map, a parent state and a flattened variable
 * view.
 */
package pl.welvero.wizard.model;

import java.util.Map;

public interface State {

    String getId();

    void setId(String id);

    Map<String, Object> getData();

    State getState();

    Map<String, Object> toStateVariablesMap();
}
