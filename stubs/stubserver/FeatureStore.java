// Stand-in servers for this project (not part of the app): the feature data behind the stub
// server's ArcGIS REST, identify, search, cluster, WMS and wizard answers. It loads
// data/features.json (Esri JSON layers with fields and features) into an embedded in-memory H2
// database, one table per layer, so that the SQL-like where clauses the app sends are evaluated by
// H2. Edits (applyEdits, wizard) change only this in-memory copy.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FeatureStore implements AutoCloseable {

    static final String OID = "OBJECTID";
    private static final String GEOM = "GEOM_JSON__";

    /** One layer of a service, as described in the data file (fields, name, geometry type). */
    static final class Layer {
        final String service;
        final int id;
        final JsonObject def;
        final String table;

        Layer(String service, int id, JsonObject def) {
            this.service = service;
            this.id = id;
            this.def = def;
            this.table = "L_" + service.replaceAll("\\W", "_") + "_" + id;
        }

        String name() {
            return def.get("name").getAsString();
        }

        String geometryType() {
            return def.get("geometryType").getAsString();
        }

        String displayField() {
            return def.get("displayField").getAsString();
        }

        JsonArray fields() {
            return def.getAsJsonArray("fields");
        }

        JsonObject field(String name) {
            for (JsonElement f : fields()) {
                if (f.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                    return f.getAsJsonObject();
                }
            }
            return null;
        }

        List<String> strings(String key) {
            List<String> list = new ArrayList<>();
            if (def.has(key)) {
                for (JsonElement e : def.getAsJsonArray(key)) {
                    list.add(e.getAsString());
                }
            }
            return list;
        }
    }

    private final Connection db;
    private final JsonObject data;
    private final Map<String, Layer> layers = new LinkedHashMap<>();

    FeatureStore(JsonObject data) throws SQLException {
        this.data = data;
        // A private in-memory database that lives as long as this connection.
        db = DriverManager.getConnection("jdbc:h2:mem:", "sa", "");
        for (Map.Entry<String, JsonElement> service : data.getAsJsonObject("services").entrySet()) {
            for (JsonElement l : service.getValue().getAsJsonObject().getAsJsonArray("layers")) {
                Layer layer = new Layer(service.getKey(), l.getAsJsonObject().get("id").getAsInt(), l.getAsJsonObject());
                layers.put(service.getKey() + "/" + layer.id, layer);
                createTable(layer);
                for (JsonElement f : l.getAsJsonObject().getAsJsonArray("features")) {
                    JsonObject feature = f.getAsJsonObject();
                    insert(layer, feature.getAsJsonObject("attributes"), feature.get("geometry"));
                }
            }
        }
    }

    int wkid() {
        return data.getAsJsonObject("spatialReference").get("wkid").getAsInt();
    }

    JsonObject service(String name) {
        JsonElement s = data.getAsJsonObject("services").get(name);
        return s != null ? s.getAsJsonObject() : null;
    }

    /** A layer by service name and numeric id, or null. */
    Layer layer(String service, String id) {
        return layers.get(service + "/" + id);
    }

    /** A layer named "service/id", as the data files refer to layers. */
    Layer layer(String ref) {
        return layers.get(ref);
    }

    List<Layer> layers(String service) {
        List<Layer> result = new ArrayList<>();
        for (Layer l : layers.values()) {
            if (l.service.equals(service)) {
                result.add(l);
            }
        }
        return result;
    }

    private static String sqlType(String esriType) {
        switch (esriType) {
            case "esriFieldTypeOID":
            case "esriFieldTypeInteger":
            case "esriFieldTypeSmallInteger":
            case "esriFieldTypeDate":
                return "BIGINT";
            case "esriFieldTypeDouble":
            case "esriFieldTypeSingle":
                return "DOUBLE PRECISION";
            default:
                return "VARCHAR";
        }
    }

    private void createTable(Layer layer) throws SQLException {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + layer.table + " (");
        for (JsonElement f : layer.fields()) {
            JsonObject field = f.getAsJsonObject();
            sql.append(field.get("name").getAsString()).append(' ').append(sqlType(field.get("type").getAsString())).append(", ");
        }
        sql.append(GEOM).append(" VARCHAR)");
        try (Statement st = db.createStatement()) {
            st.execute(sql.toString());
        }
    }

    /** Converts a JSON attribute to the column's Java type; numbers sent as text are parsed. */
    private static Object value(JsonObject field, JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        String type = sqlType(field.get("type").getAsString());
        String s = v.isJsonPrimitive() ? v.getAsString() : v.toString();
        try {
            if (type.equals("BIGINT")) {
                return s.trim().isEmpty() ? null : (long) Double.parseDouble(s.trim());
            }
            if (type.startsWith("DOUBLE")) {
                return s.trim().isEmpty() ? null : Double.parseDouble(s.trim().replace(',', '.'));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return s;
    }

    private static String geometryText(JsonElement geometry) {
        if (geometry == null || geometry.isJsonNull()) {
            return null;
        }
        JsonObject g = geometry.isJsonPrimitive() ? Http.parseObject(geometry.getAsString()) : geometry.getAsJsonObject().deepCopy();
        g.remove("spatialReference");
        return g.size() == 0 ? null : g.toString();
    }

    private void insert(Layer layer, JsonObject attributes, JsonElement geometry) throws SQLException {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (JsonElement f : layer.fields()) {
            cols.append(f.getAsJsonObject().get("name").getAsString()).append(", ");
            marks.append("?, ");
        }
        try (PreparedStatement ps = db.prepareStatement("INSERT INTO " + layer.table + " (" + cols + GEOM + ") VALUES (" + marks + "?)")) {
            int i = 1;
            for (JsonElement f : layer.fields()) {
                JsonObject field = f.getAsJsonObject();
                ps.setObject(i++, value(field, attributes.get(field.get("name").getAsString())));
            }
            ps.setString(i, geometryText(geometry));
            ps.executeUpdate();
        }
    }

    /**
     * Features matching the where clause (evaluated by H2; null or empty means all, its ? marks
     * bound to the values in order) and, when given, the object ids, in object id order. Each is {"attributes":{..},"geometry":{..}} with
     * the attributes in field order and the geometry absent when the feature has none.
     */
    synchronized List<JsonObject> query(Layer layer, String where, Collection<Long> objectIds, Object... values) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT * FROM " + layer.table + " WHERE ");
        // The where clause is the query language of the protocol itself, so it is passed to H2
        // as an expression; object ids go in as parameters.
        sql.append(where == null || where.trim().isEmpty() ? "1=1" : "(" + where + ")");
        if (objectIds != null) {
            sql.append(" AND ").append(OID).append(" IN (0");
            for (int i = 0; i < objectIds.size(); i++) {
                sql.append(", ?");
            }
            sql.append(")");
        }
        sql.append(" ORDER BY ").append(OID);
        List<JsonObject> result = new ArrayList<>();
        try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
            int i = 1;
            for (Object value : values) {
                ps.setObject(i++, value);
            }
            if (objectIds != null) {
                for (Long id : objectIds) {
                    ps.setLong(i++, id);
                }
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    JsonObject attributes = new JsonObject();
                    for (JsonElement f : layer.fields()) {
                        String name = f.getAsJsonObject().get("name").getAsString();
                        Object v = rs.getObject(name);
                        attributes.add(name, v == null ? JsonNull.INSTANCE : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
                    }
                    JsonObject feature = new JsonObject();
                    feature.add("attributes", attributes);
                    String geometry = rs.getString(GEOM);
                    if (geometry != null) {
                        feature.add("geometry", Http.parseObject(geometry));
                    }
                    result.add(feature);
                }
            }
        }
        return result;
    }

    /** Adds a feature and returns its new object id (one above the highest). */
    synchronized long add(Layer layer, JsonObject attributes, JsonElement geometry) throws SQLException {
        long oid;
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(" + OID + "), 0) + 1 FROM " + layer.table)) {
            rs.next();
            oid = rs.getLong(1);
        }
        JsonObject copy = attributes != null ? attributes.deepCopy() : new JsonObject();
        copy.addProperty(OID, oid);
        insert(layer, copy, geometry);
        return oid;
    }

    /**
     * Updates the attributes given (the object id names the feature) and, when given, the
     * geometry. Returns false when no feature has that id.
     */
    synchronized boolean update(Layer layer, JsonObject attributes, JsonElement geometry) throws SQLException {
        long oid = attributes.get(OID).getAsLong();
        List<Object> values = new ArrayList<>();
        StringBuilder sets = new StringBuilder();
        for (Map.Entry<String, JsonElement> a : attributes.entrySet()) {
            JsonObject field = layer.field(a.getKey());
            if (field != null && !a.getKey().equalsIgnoreCase(OID)) {
                sets.append(field.get("name").getAsString()).append(" = ?, ");
                values.add(value(field, a.getValue()));
            }
        }
        if (geometry != null && !geometry.isJsonNull()) {
            sets.append(GEOM).append(" = ?, ");
            values.add(geometryText(geometry));
        }
        sets.append(OID).append(" = ").append(OID);
        try (PreparedStatement ps = db.prepareStatement("UPDATE " + layer.table + " SET " + sets + " WHERE " + OID + " = ?")) {
            int i = 1;
            for (Object v : values) {
                ps.setObject(i++, v);
            }
            ps.setLong(i, oid);
            return ps.executeUpdate() > 0;
        }
    }

    synchronized boolean delete(Layer layer, long oid) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement("DELETE FROM " + layer.table + " WHERE " + OID + " = ?")) {
            ps.setLong(1, oid);
            return ps.executeUpdate() > 0;
        }
    }

    /** Bounding box of all features of the layer, or null when it has none with a geometry. */
    double[] extent(Layer layer) throws SQLException {
        double[] e = null;
        for (JsonObject f : query(layer, null, null)) {
            double[] b = f.has("geometry") ? Geo.bbox(f.getAsJsonObject("geometry")) : null;
            if (b != null) {
                e = e == null ? b : new double[]{Math.min(e[0], b[0]), Math.min(e[1], b[1]), Math.max(e[2], b[2]), Math.max(e[3], b[3])};
            }
        }
        return e;
    }

    @Override
    public void close() throws SQLException {
        db.close();
    }
}
