/*
 * A State node holding an id, a data map and a link to a parent state, so that nodes form a chain.
 */
package pl.welvero.wizard.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ObjectStateInfo implements State {

    private String id;
    private Map<String, Object> data = new HashMap<>();
    /**
     * Parent link; the chain ends where this is null.
     */
    private State state;

    public ObjectStateInfo() {
    }

    public ObjectStateInfo(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public Map<String, Object> toStateVariablesMap() {
        // Flattens the chain into one map. The outermost state's data is added first, so inner
        // states win on duplicate keys.
        Map<String, Object> stateVars = new HashMap<>();
        Stack<State> stateStack = new Stack<>();
        State state = this;
        while (state != null) {
            stateStack.push(state);
            state = state.getState();
        }
        while (!stateStack.empty()) {
            State next = stateStack.pop();
            stateVars.putAll(next.getData());
        }
        // Then each state's whole data map is added under its id, unless a data key already uses
        // that name. Child c with {x:1} under parent p with {x:2} gives {x:1, c:{x:1}, p:{x:2}}.
        state = this;
        while (state != null) {
            if(!stateVars.containsKey(state.getId())) stateVars.put(state.getId(), state.getData());
            state = state.getState();
        }
        return stateVars;
    }

    public void setState(State state) {
        this.state = state;
    }
}
