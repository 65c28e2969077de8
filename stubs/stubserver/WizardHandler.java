// Stand-in servers for this project (not part of the app): the wizard server that acWizard's url
// names (pl/welvero/wizard/client/WizardClient). A small engine runs the flows described in
// data/wizards.json.
//   POST {base}/wizard/{wizardId}?lang=..  body {"state":{..},"events":[{"type":"action",
//        "parameters":{"actionId","componentId","formData"}}]}
//     -> {"state":{"id":step,"data":{..},"state":previous},"events":[..the step's events..]}
// A flow has a "start" step and "steps". No state id, no action or action "init" starts the flow
// (the init form data goes into the data). Otherwise the posted form data is merged into the
// state's data and the current step's "on" rules for the action id pick the next step: the first
// rule whose "if" holds ({"empty": field} or {"equals": [field, value]}) gives "goto" a step, or
// "back" to the previous state's step; no rule keeps the step. The chosen step's "store" (if any)
// adds a feature to a FeatureStore layer and puts its object id into the data; its "events"
// (showComponent, showMessage, addLayerToMap, showPinOnMap, showOnMap, closeWizard) are sent with
// ${name} or ${name.path} filled from the data (a value holding JSON text can be walked into); a
// template "=${name}" keeps the value's JSON type; "$${name}" gives a literal ${name} (for the
// app's own templates, such as callout templates of an added layer). A component state's "valuesFrom" {"source",
// "where" (each ${name} in it a bound parameter), "near", "distance", "limit", "value", "description", "extra"} becomes "values" built
// from the source layer's features (nearest first when "near" names a geometry), with value,
// description and extra filled from each feature's attributes plus "dist" in metres.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WizardHandler implements HttpHandler {

    static final String PREFIX = "/wizard";
    /** ${name}, but not $${name}, which stands for a literal ${name} (a template of the app's). */
    private static final Pattern PLACEHOLDER = Pattern.compile("(?<!\\$)\\$\\{([^}]+)}");

    private final FeatureStore store;
    private final JsonObject flows;

    WizardHandler(FeatureStore store, JsonObject flows) {
        this.store = store;
        this.flows = flows;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        if (seg.size() != 1 || !flows.has(seg.get(0))) {
            Http.notFound(ex);
            return;
        }
        try {
            JsonObject flow = flows.getAsJsonObject(seg.get(0));
            JsonObject body = Http.parseObject(new String(Http.body(ex), StandardCharsets.UTF_8));
            JsonObject state = object(body.get("state"));
            JsonObject action = null;
            if (body.has("events")) {
                for (JsonElement e : body.getAsJsonArray("events")) {
                    if (e.isJsonObject() && "action".equals(string(e.getAsJsonObject().get("type")))) {
                        action = object(e.getAsJsonObject().get("parameters"));
                    }
                }
            }
            String actionId = action != null && string(action.get("actionId")) != null ? string(action.get("actionId")) : "init";
            JsonObject data = state != null && state.get("data") != null && state.get("data").isJsonObject() ? state.getAsJsonObject("data").deepCopy() : new JsonObject();
            JsonObject form = action != null ? object(action.get("formData")) : null;
            if (form != null) {
                for (Map.Entry<String, JsonElement> e : form.entrySet()) {
                    data.add(e.getKey(), e.getValue());
                }
            }
            String current = state != null ? string(state.get("id")) : null;
            JsonObject previous = state != null ? object(state.get("state")) : null;
            String target;
            JsonObject parent;
            if (current == null || actionId.equals("init")) {
                target = flow.get("start").getAsString();
                parent = null;
            } else {
                JsonObject rule = rule(flow.getAsJsonObject("steps").getAsJsonObject(current), actionId, data);
                if (rule == null) {
                    target = current;
                    parent = previous;
                } else if (rule.has("back") && previous != null && string(previous.get("id")) != null) {
                    target = string(previous.get("id"));
                    parent = object(previous.get("state"));
                } else {
                    target = rule.has("goto") ? rule.get("goto").getAsString() : current;
                    parent = state;
                }
            }
            JsonObject step = flow.getAsJsonObject("steps").getAsJsonObject(target);
            if (step.has("store")) {
                store(step.getAsJsonObject("store"), data);
            }
            JsonObject newState = new JsonObject();
            newState.addProperty("id", target);
            newState.add("data", data);
            newState.add("state", parent == null ? JsonNull.INSTANCE : parent);
            JsonObject reply = new JsonObject();
            reply.add("state", newState);
            reply.add("events", fill(step.get("events"), data, false));
            Http.json(ex, reply);
        } catch (SQLException | RuntimeException e) {
            Http.text(ex, 500, "text/plain", "Wizard error: " + e);
        }
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String string(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject rule(JsonObject step, String actionId, JsonObject data) {
        JsonObject on = object(step.get("on"));
        if (on == null || !on.has(actionId)) {
            return null;
        }
        for (JsonElement r : on.getAsJsonArray(actionId)) {
            JsonObject rule = r.getAsJsonObject();
            JsonObject test = object(rule.get("if"));
            if (test == null) {
                return rule;
            }
            if (test.has("empty")) {
                String v = text(lookup(data, test.get("empty").getAsString()));
                if (v.trim().isEmpty()) {
                    return rule;
                }
            } else if (test.has("equals")) {
                JsonArray eq = test.getAsJsonArray("equals");
                if (text(lookup(data, eq.get(0).getAsString())).equals(eq.get(1).getAsString())) {
                    return rule;
                }
            }
        }
        return null;
    }

    /** The value at "name" or "name.path" (a string holding a JSON object is walked into). */
    private static JsonElement lookup(JsonObject data, String path) {
        JsonElement current = data;
        for (String part : path.split("\\.")) {
            if (current != null && current.isJsonPrimitive() && current.getAsString().trim().startsWith("{")) {
                current = JsonParser.parseString(current.getAsString());
            }
            current = current != null && current.isJsonObject() ? current.getAsJsonObject().get(part) : null;
        }
        return current;
    }

    private static String text(JsonElement v) {
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /**
     * Fills the templates of a copy of the element. In where clauses (sql) single quotes of the
     * inserted values are doubled.
     */
    private JsonElement fill(JsonElement e, JsonObject data, boolean sql) throws SQLException {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(fill(item, data, sql));
            }
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("valuesFrom")) {
                    copy.add("values", values(entry.getValue().getAsJsonObject(), data));
                } else {
                    copy.add(entry.getKey(), fill(entry.getValue(), data, sql || entry.getKey().equals("where")));
                }
            }
            return copy;
        }
        if (!e.getAsJsonPrimitive().isString()) {
            return e.deepCopy();
        }
        String s = e.getAsString();
        Matcher typed = PLACEHOLDER.matcher(s.startsWith("=") ? s.substring(1) : "");
        if (typed.matches()) {
            JsonElement v = lookup(data, typed.group(1));
            return v == null ? JsonNull.INSTANCE : v.deepCopy();
        }
        Matcher m = PLACEHOLDER.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = text(lookup(data, m.group(1)));
            m.appendReplacement(sb, Matcher.quoteReplacement(sql ? v.replace("'", "''") : v));
        }
        m.appendTail(sb);
        return new JsonPrimitive(sb.toString().replace("$${", "${"));
    }

    private JsonArray values(JsonObject def, JsonObject data) throws SQLException {
        FeatureStore.Layer layer = store.layer(def.get("source").getAsString());
        List<Object> params = new ArrayList<>();
        String where = null;
        if (def.has("where")) {
            Matcher m = PLACEHOLDER.matcher(def.get("where").getAsString());
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                params.add(text(lookup(data, m.group(1))));
                m.appendReplacement(sb, "?");
            }
            where = m.appendTail(sb).toString();
        }
        JsonElement near = def.has("near") ? fill(def.get("near"), data, false) : null;
        JsonObject nearGeometry = near != null && !near.isJsonNull() ? (near.isJsonObject() ? near.getAsJsonObject() : Http.parseObject(near.getAsString())) : null;
        double[] center = nearGeometry != null && nearGeometry.size() > 0 ? Geo.center(nearGeometry) : null;
        double maxDistance = def.has("distance") ? def.get("distance").getAsDouble() : Double.MAX_VALUE;
        int limit = def.has("limit") ? def.get("limit").getAsInt() : 50;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : store.query(layer, where, null, params.toArray())) {
            JsonObject row = f.getAsJsonObject("attributes");
            double d = center != null && f.has("geometry") ? Geo.distance(f.getAsJsonObject("geometry"), center[0], center[1]) : 0;
            if (center == null || (f.has("geometry") && d <= maxDistance)) {
                row.addProperty("dist", Math.round(d));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong(r -> r.get("dist").getAsLong()));
        JsonArray values = new JsonArray();
        for (JsonObject row : rows.subList(0, Math.min(limit, rows.size()))) {
            JsonObject value = new JsonObject();
            value.add("value", fill(def.get("value"), row, false));
            value.add("description", fill(def.get("description"), row, false));
            if (def.has("extra")) {
                value.add("extra", fill(def.get("extra"), row, false));
            }
            values.add(value);
        }
        return values;
    }

    private void store(JsonObject def, JsonObject data) throws SQLException {
        FeatureStore.Layer layer = store.layer(def.get("source").getAsString());
        JsonObject attributes = fill(def.get("attributes"), data, false).getAsJsonObject();
        JsonElement geometry = def.has("geometry") ? fill(def.get("geometry"), data, false) : null;
        if (geometry != null && geometry.isJsonPrimitive() && geometry.getAsString().trim().isEmpty()) {
            geometry = null;
        }
        data.addProperty(def.get("into").getAsString(), store.add(layer, attributes, geometry));
    }
}
