/*
 * Converts the state of a UI component to and from JSON: its value, a list of selectable values, a
 * default value, text fields, a max number, a visibility flag, a list of actions and a list of
 * child components. Each list element goes to ValueConverter, ComponentActionConverter or
 * ComponentConverter, and ComponentConverter calls back here for every child's state. So reading
 * or writing one state walks the whole component tree depth first. Reading skips elements that are
 * not objects or that convert to null, and a missing array leaves the matching list unset. Writing
 * leaves out empty lists and null optional strings, but always writes value, defaultValue and
 * visible for a non-null state.
 */
package pl.welvero.wizard.model.json.event.showComponent;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonArray;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;
import com.goodow.realtime.json.JsonType;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentAction;
import pl.welvero.wizard.model.event.showComponent.ComponentState;
import pl.welvero.wizard.model.event.showComponent.Value;
import pl.welvero.wizard.model.json.Converter;

public class ComponentStateConverter implements Converter<ComponentState> {
    private static final String P_ACTIONS = "actions";
    private static final String P_ALIAS = "alias";
    private static final String P_COMPONENTS = "components";
    private static final String P_DEFAULT_VALUE = "defaultValue";
    private static final String P_DESCRIPTION = "description";
    private static final String P_ERROR = "error";
    private static final String P_MAX = "max";
    private static final String P_STYLE = "style";
    private static final String P_VALUE = "value";
    private static final String P_VALUES = "values";
    private static final String P_VISIBLE = "visible";

    /**
     * This field stays null until getComponentConverter first runs.
     */
    private ComponentConverter componentConverter;
    private ValueConverter valueConverter = new ValueConverter();

    private ComponentActionConverter componentActionConverter = new ComponentActionConverter();

    @Override
    public ComponentState fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }
        JsonObject jsonObject = (JsonObject) jsonElement;

        ComponentState componentState = new ComponentState();
        // Value and default value are read with get rather than a typed getter, so a string, a
        // number, a boolean or an object passes through unchanged.
        componentState.setValue(jsonObject.get(P_VALUE));
        // A missing "values" array leaves values unset on the state. toJson also skips an empty
        // list, so an absent list and an empty list both produce no key.
        final JsonArray valuesJson = jsonObject.getArray(P_VALUES);
        if (valuesJson != null) {
            final List<Value> values = new ArrayList<Value>();
            valuesJson.forEach(new JsonArray.ListIterator<Object>() {
                @Override
                public void call(int index, Object item) {
                    // Only object elements are converted; for example, [{"value":1}, "x", null]
                    // reads as a one-element list.
                    if (item instanceof JsonObject) {
                        JsonObject jsonObject = (JsonObject) item;
                        Value value = valueConverter.fromJson(jsonObject);
                        if (value != null) {
                            values.add(value);
                        }
                    }
                }
            });
            componentState.setValues(values);
        }
        componentState.setDefaultValue(jsonObject.get(P_DEFAULT_VALUE));
        componentState.setAlias(jsonObject.getString(P_ALIAS));
        componentState.setDescription(jsonObject.getString(P_DESCRIPTION));
        componentState.setError(jsonObject.getString(P_ERROR));
        componentState.setStyle(jsonObject.getString(P_STYLE));
        // Both checks must pass before setMax is called, so a non-numeric max such as the string
        // "10" is not read.
        if (jsonObject.has(P_MAX) && jsonObject.getType(P_MAX) == JsonType.NUMBER) {
            componentState.setMax(jsonObject.getNumber(P_MAX));
        }
        // Visible defaults to true, so a state without a boolean "visible" key, or with "visible":
        // "false" as a string, reads as visible.
        componentState.setVisible(true);
        if (jsonObject.has(P_VISIBLE) && jsonObject.getType(P_VISIBLE) == JsonType.BOOLEAN) {
            componentState.setVisible(jsonObject.getBoolean(P_VISIBLE));
        }
        final JsonArray actionsJson = jsonObject.getArray(P_ACTIONS);
        if (actionsJson != null) {
            final List<ComponentAction> actions = new ArrayList<ComponentAction>();

            actionsJson.forEach(new JsonArray.ListIterator<Object>() {
                @Override
                public void call(int index, Object item) {
                    // Any JsonElement is passed on here, not just objects;
                    // ComponentActionConverter returns null for a non-object, and that null is
                    // dropped.
                    if (item instanceof JsonElement) {
                        ComponentAction componentAction = componentActionConverter.fromJson((JsonElement) item);
                        if (componentAction != null) {
                            actions.add(componentAction);
                        }
                    }
                }
            });
            componentState.setActions(actions);
        }
        final JsonArray componentJson = jsonObject.getArray(P_COMPONENTS);
        if (componentJson != null) {
            final List<Component> components = new ArrayList<Component>();

            componentJson.forEach(new JsonArray.ListIterator<Object>() {
                @Override
                public void call(int index, Object item) {
                    if (item instanceof JsonElement) {
                        // The getter is used instead of the field, because the field may not be
                        // created yet at this point.
                        Component component = getComponentConverter().fromJson((JsonElement) item);
                        if (component != null) {
                            components.add(component);
                        }
                    }
                }
            });
            componentState.setComponents(components);
        }
        return componentState;
    }

    @Override
    public JsonElement toJson(ComponentState componentState) {
        JsonObject jsonObject = Json.createObject();
        if (componentState != null) {
            // Unlike alias, description and error, value and defaultValue are set even when they
            // are null.
            jsonObject.set(P_VALUE, componentState.getValue());
            final List<Value> values = componentState.getValues();
            // A null list and an empty list are handled the same way: no "values" key is written.
            if (values != null && !values.isEmpty()) {
                JsonArray valuesJson = Json.createArray();
                for (Value value : values) {
                    valuesJson.push(valueConverter.toJson(value));
                }
                jsonObject.set(P_VALUES, valuesJson);
            }
            jsonObject.set(P_DEFAULT_VALUE, componentState.getDefaultValue());
            if (componentState.getAlias() != null) {
                jsonObject.set(P_ALIAS, componentState.getAlias());
            }
            if (componentState.getDescription() != null) {
                jsonObject.set(P_DESCRIPTION, componentState.getDescription());
            }
            if (componentState.getError() != null) {
                jsonObject.set(P_ERROR, componentState.getError());
            }
            final List<ComponentAction> actions = componentState.getActions();
            if (actions != null && !actions.isEmpty()) {
                JsonArray actionsJson = Json.createArray();
                for (ComponentAction componentAction : actions) {
                    actionsJson.push(componentActionConverter.toJson(componentAction));
                }
                jsonObject.set(P_ACTIONS, actionsJson);
            }
            final List<Component> components = componentState.getComponents();
            if (components != null && !components.isEmpty()) {
                JsonArray componentsJson = Json.createArray();
                for (Component component : components) {
                    // Each child goes through ComponentConverter, which calls toJson here again
                    // for that child's state, so the output nests as deep as the tree.
                    componentsJson.push(getComponentConverter().toJson(component));
                }
                jsonObject.set(P_COMPONENTS, componentsJson);
            }

            if (componentState.getStyle() != null) {
                jsonObject.set(P_STYLE, componentState.getStyle());
            }
            // Visible is always written, so a false flag survives a round trip, even though
            // fromJson treats a missing flag as true.
            jsonObject.set(P_VISIBLE, componentState.isVisible());
            // Max is written only when present, which matches fromJson, where it is set only from
            // a numeric key.
            if (componentState.getMax() != null) {
                jsonObject.set(P_MAX, componentState.getMax());
            }
        }
        return jsonObject;
    }

    // Created lazily because ComponentConverter itself creates a ComponentStateConverter
    private ComponentConverter getComponentConverter() {
        // The first call creates the converter and later calls reuse it; a field initializer here
        // would recurse between the two constructors until the stack overflowed.
        if (componentConverter == null) {
            componentConverter = new ComponentConverter();
        }
        return componentConverter;
    }
}
