// Stand-in servers for this project (not part of the app): the search services that the search
// widgets of the sample config name, answering from a FeatureStore layer:
//   POST {base}/search/address/{service}/{layer}   rows, start, sort, spatialReference, where
//        [, geometry envelope, geometryType]   (AddressSearch, widget wgQuery)
//        -> {"response":{"numFound","start","docs":[{..attributes.., "json":{"attributes",
//           "geometry"}}]}}
//   POST {base}/search/suggest/{service}/{layer}/{field}   asvalue, asprefix, aspostfix,
//        autosuggest   (Solr-style suggestions of query text boxes)
//        -> {"suggestions":["value", ..]}: distinct values of the field containing asvalue
//   GET  {base}/search/wg/{service}/{layer}   q, rows, start   (WgSearch, widget wgSearch) over a
//        parcel layer: a full parcel identifier gives ULDK pipe text (status line, then
//        id|number|county|SRID=n;WKT|commune id|voivodeship|county|commune|precinct|number);
//        "obreb:{commune id}.{precinct}" lists that precinct's parcels; other text lists matching
//        precincts (items with "query") and parcels with that number (items with "oid"), as
//        {"result":[{"main","additional","query"|"oid"}],"numFound"}
//   POST {base}/search/plots/{service}/{layer}   search=miejsc (nrDz, miejsc, gminaid) ->
//        {"miejscowosci":[{"naz","gmina","powiat","woj","gminaid"}],"numFound"};
//        search=dzialki (gminaid, nrDz) -> {"dzialki":[{"objectid","IDENTYFIKATOR",..}],
//        "numFound"}   (PlotSearch and PrecintsSearch, widget wgDzialkiSearchHtml)
// The parcel services read the parcel layer's fields IDENTYFIKATOR, NUMER, OBREB, OBREB_NAZWA,
// GMINA_ID, GMINA, MIEJSCOWOSC, POWIAT and WOJEWODZTWO.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

final class SearchHandler implements HttpHandler {

    static final String PREFIX = "/search";

    private final FeatureStore store;
    private final ArcGisHandler arcgis;

    SearchHandler(FeatureStore store, ArcGisHandler arcgis) {
        this.store = store;
        this.arcgis = arcgis;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        Map<String, String> p = Http.params(ex);
        FeatureStore.Layer layer = seg.size() >= 3 ? store.layer(seg.get(1), seg.get(2)) : null;
        if (layer == null) {
            Http.notFound(ex);
            return;
        }
        try {
            switch (seg.get(0)) {
                case "address":
                    Http.json(ex, address(layer, p));
                    break;
                case "suggest":
                    Http.json(ex, suggest(layer, seg.size() > 3 ? seg.get(3) : layer.displayField(), p.get("asvalue")));
                    break;
                case "wg":
                    wg(ex, layer, p);
                    break;
                case "plots":
                    Http.json(ex, plots(layer, p));
                    break;
                default:
                    Http.notFound(ex);
            }
        } catch (SQLException | RuntimeException e) {
            Http.error(ex, 400, "Search failed: " + e.getMessage());
        }
    }

    private static String text(JsonObject attributes, String field) {
        JsonElement v = attributes.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static boolean contains(String text, String part) {
        return part == null || text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private JsonObject address(FeatureStore.Layer layer, Map<String, String> p) throws SQLException {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("where", p.get("where"));
        query.put("geometry", p.get("geometry"));
        List<JsonObject> features = arcgis.select(layer, query);
        int start = (int) Http.num(p.get("start"), 0);
        int rows = (int) Http.num(p.get("rows"), 10);
        JsonArray docs = new JsonArray();
        for (int i = start; i < features.size() && i < start + rows; i++) {
            JsonObject f = features.get(i);
            JsonObject doc = f.getAsJsonObject("attributes").deepCopy();
            doc.add("json", f);
            docs.add(doc);
        }
        JsonObject response = new JsonObject();
        response.addProperty("numFound", features.size());
        response.addProperty("start", start);
        response.add("docs", docs);
        JsonObject root = new JsonObject();
        root.add("response", response);
        return root;
    }

    private JsonObject suggest(FeatureStore.Layer layer, String field, String value) throws SQLException {
        TreeSet<String> values = new TreeSet<>();
        for (JsonObject f : store.query(layer, null, null)) {
            String v = text(f.getAsJsonObject("attributes"), field);
            if (!v.isEmpty() && contains(v, value)) {
                values.add(v);
            }
        }
        JsonArray suggestions = new JsonArray();
        for (String v : values) {
            if (suggestions.size() < 10) {
                suggestions.add(v);
            }
        }
        JsonObject root = new JsonObject();
        root.add("suggestions", suggestions);
        return root;
    }

    private void wg(HttpExchange ex, FeatureStore.Layer layer, Map<String, String> p) throws IOException, SQLException {
        String q = p.get("q") == null ? "" : p.get("q").trim();
        List<JsonObject> parcels = store.query(layer, null, null);
        for (JsonObject f : parcels) {
            JsonObject a = f.getAsJsonObject("attributes");
            if (text(a, "IDENTYFIKATOR").equalsIgnoreCase(q)) {
                String line = String.join("|", text(a, "IDENTYFIKATOR"), text(a, "NUMER"), text(a, "POWIAT"),
                        "SRID=" + store.wkid() + ";" + Geo.wkt(f.getAsJsonObject("geometry")), text(a, "GMINA_ID"),
                        text(a, "WOJEWODZTWO"), text(a, "POWIAT"), text(a, "GMINA"), text(a, "OBREB_NAZWA"), text(a, "NUMER"));
                Http.text(ex, 200, "text/plain", "0\n" + line + "\n");
                return;
            }
        }
        List<JsonObject> items = new ArrayList<>();
        Map<String, JsonObject> precincts = new LinkedHashMap<>();
        for (JsonObject f : parcels) {
            JsonObject a = f.getAsJsonObject("attributes");
            String precinct = text(a, "GMINA_ID") + "." + text(a, "OBREB");
            if (q.startsWith("obreb:")) {
                if (precinct.equals(q.substring(6))) {
                    items.add(parcelItem(a));
                }
                continue;
            }
            if (!q.isEmpty() && contains(text(a, "OBREB_NAZWA") + " " + text(a, "MIEJSCOWOSC"), q) && !precincts.containsKey(precinct)) {
                JsonObject item = new JsonObject();
                item.addProperty("main", "Obręb " + text(a, "OBREB") + " " + text(a, "OBREB_NAZWA"));
                item.addProperty("additional", "gm. " + text(a, "GMINA") + ", pow. " + text(a, "POWIAT"));
                item.addProperty("query", "obreb:" + precinct);
                precincts.put(precinct, item);
            }
        }
        items.addAll(0, precincts.values());
        if (!q.startsWith("obreb:")) {
            for (JsonObject f : parcels) {
                if (text(f.getAsJsonObject("attributes"), "NUMER").equalsIgnoreCase(q)) {
                    items.add(parcelItem(f.getAsJsonObject("attributes")));
                }
            }
        }
        Http.json(ex, page(items, "result", p));
    }

    private static JsonObject parcelItem(JsonObject a) {
        JsonObject item = new JsonObject();
        item.addProperty("main", "Działka " + text(a, "NUMER") + " (" + text(a, "IDENTYFIKATOR") + ")");
        item.addProperty("additional", "obręb " + text(a, "OBREB_NAZWA") + ", gm. " + text(a, "GMINA"));
        item.addProperty("oid", text(a, FeatureStore.OID));
        return item;
    }

    /** One page (start, rows) of the items under the given key, with numFound of all of them. */
    private static JsonObject page(List<JsonObject> items, String key, Map<String, String> p) {
        int start = (int) Http.num(p.get("start"), 0);
        int rows = (int) Http.num(p.get("rows"), 10);
        JsonArray array = new JsonArray();
        for (int i = start; i < items.size() && i < start + rows; i++) {
            array.add(items.get(i));
        }
        JsonObject root = new JsonObject();
        root.add(key, array);
        root.addProperty("numFound", items.size());
        return root;
    }

    private JsonObject plots(FeatureStore.Layer layer, Map<String, String> p) throws SQLException {
        String number = p.get("nrDz") == null ? "" : p.get("nrDz").trim();
        String commune = p.get("gminaid") == null ? "" : p.get("gminaid").trim();
        List<JsonObject> items = new ArrayList<>();
        Map<String, JsonObject> towns = new LinkedHashMap<>();
        for (JsonObject f : store.query(layer, null, null)) {
            JsonObject a = f.getAsJsonObject("attributes");
            if (!text(a, "NUMER").equalsIgnoreCase(number) || (!commune.isEmpty() && !text(a, "GMINA_ID").equals(commune))) {
                continue;
            }
            if ("dzialki".equals(p.get("search"))) {
                JsonObject plot = a.deepCopy();
                plot.addProperty("objectid", text(a, FeatureStore.OID));
                items.add(plot);
            } else if (contains(text(a, "MIEJSCOWOSC"), p.get("miejsc"))) {
                String key = text(a, "MIEJSCOWOSC") + "|" + text(a, "GMINA_ID");
                if (!towns.containsKey(key)) {
                    JsonObject town = new JsonObject();
                    town.addProperty("naz", text(a, "MIEJSCOWOSC"));
                    town.addProperty("gmina", text(a, "GMINA"));
                    town.addProperty("powiat", text(a, "POWIAT"));
                    town.addProperty("woj", text(a, "WOJEWODZTWO"));
                    town.addProperty("gminaid", text(a, "GMINA_ID"));
                    towns.put(key, town);
                }
            }
        }
        items.addAll(towns.values());
        return page(items, "dzialki".equals(p.get("search")) ? "dzialki" : "miejscowosci", p);
    }
}
