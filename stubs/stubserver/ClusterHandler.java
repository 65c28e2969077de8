// Stand-in servers for this project (not part of the app): the clustering service behind a
// mapservice of type "cluster" (common/layers/ClusterLayer). Compositions and their layers are
// described in data/cluster.json; each layer takes its points from a FeatureStore layer
// ("source": "service/layerId").
//   GET {base}/cluster?f=json -> {"compositions":[ids],"spatialReference"} (the service root)
//   GET {base}/cluster/composition/get/{compositionId}
//       -> {"compositionId","layers":[{"layerId","serverClustering","maxClusterScale",
//          "descriptionField","fields":[{name,alias,type,inPopup}],"renderers":{..}}]}
//   GET {base}/cluster/data/clust/get/{compositionId}/{layerId}?bbox=xmin,ymin,xmax,ymax&s=&filtr=
//       -> {"clusters":[{"x","y","spatialReference","attributes":{"clusterId","clusterCount",
//          "extent":[xmin,ymin,xmax,ymax]}}],"features":[{"geometry":{x,y},"attributes":{alias:
//          value}}]}
// Points inside the box that pass the filter (a where clause on the source layer, evaluated by
// H2) are grouped on a grid of cell size s map units; a cell holding one point gives a feature, a
// cell holding more gives a cluster at their mean position. s <= 0 gives every point as a feature.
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
import java.util.Map;

final class ClusterHandler implements HttpHandler {

    static final String PREFIX = "/cluster";

    private final FeatureStore store;
    private final JsonObject compositions;

    ClusterHandler(FeatureStore store, JsonObject data) {
        this.store = store;
        this.compositions = data.getAsJsonObject("compositions");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        Map<String, String> p = Http.params(ex);
        try {
            if (seg.isEmpty()) {
                // The service root, which the map also loads as a map image layer
                JsonObject info = new JsonObject();
                info.addProperty("serviceDescription", "Cluster service");
                JsonArray ids = new JsonArray();
                compositions.keySet().forEach(ids::add);
                info.add("compositions", ids);
                JsonObject sr = new JsonObject();
                sr.addProperty("wkid", store.wkid());
                info.add("spatialReference", sr);
                Http.json(ex, info);
            } else if (seg.size() == 3 && seg.get(0).equals("composition") && seg.get(1).equals("get") && compositions.has(seg.get(2))) {
                JsonObject composition = new JsonObject();
                composition.addProperty("compositionId", seg.get(2));
                JsonArray layers = new JsonArray();
                for (JsonElement l : compositions.getAsJsonObject(seg.get(2)).getAsJsonArray("layers")) {
                    JsonObject layer = l.getAsJsonObject().deepCopy();
                    layer.remove("source");
                    layers.add(layer);
                }
                composition.add("layers", layers);
                Http.json(ex, composition);
            } else if (seg.size() == 5 && String.join("/", seg.subList(0, 3)).equals("data/clust/get")) {
                JsonObject layer = layer(seg.get(3), seg.get(4));
                if (layer == null) {
                    Http.notFound(ex);
                } else {
                    Http.json(ex, clusters(layer, p));
                }
            } else {
                Http.notFound(ex);
            }
        } catch (SQLException | RuntimeException e) {
            Http.error(ex, 400, "Cluster query failed: " + e.getMessage());
        }
    }

    private JsonObject layer(String composition, String layerId) {
        if (compositions.has(composition)) {
            for (JsonElement l : compositions.getAsJsonObject(composition).getAsJsonArray("layers")) {
                if (l.getAsJsonObject().get("layerId").getAsString().equals(layerId)) {
                    return l.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject clusters(JsonObject def, Map<String, String> p) throws SQLException {
        FeatureStore.Layer source = store.layer(def.get("source").getAsString());
        double[] box = null;
        if (p.get("bbox") != null) {
            String[] b = p.get("bbox").split(",");
            box = new double[]{Double.parseDouble(b[0]), Double.parseDouble(b[1]), Double.parseDouble(b[2]), Double.parseDouble(b[3])};
        }
        double size = Http.num(p.get("s"), -1);
        Map<String, List<JsonObject>> cells = new LinkedHashMap<>();
        for (JsonObject f : store.query(source, p.get("filtr"), null)) {
            double[] c = f.has("geometry") ? Geo.center(f.getAsJsonObject("geometry")) : null;
            if (c == null || (box != null && (c[0] < box[0] || c[0] > box[2] || c[1] < box[1] || c[1] > box[3]))) {
                continue;
            }
            String cell = size > 0 ? Math.floor(c[0] / size) + ":" + Math.floor(c[1] / size) : String.valueOf(cells.size());
            cells.computeIfAbsent(cell, k -> new ArrayList<>()).add(f);
        }
        JsonArray clusters = new JsonArray();
        JsonArray features = new JsonArray();
        for (List<JsonObject> cell : cells.values()) {
            if (cell.size() == 1) {
                features.add(feature(def, cell.get(0)));
                continue;
            }
            double[] e = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            double sx = 0;
            double sy = 0;
            for (JsonObject f : cell) {
                double[] c = Geo.center(f.getAsJsonObject("geometry"));
                sx += c[0];
                sy += c[1];
                e = new double[]{Math.min(e[0], c[0]), Math.min(e[1], c[1]), Math.max(e[2], c[0]), Math.max(e[3], c[1])};
            }
            JsonObject attributes = new JsonObject();
            attributes.addProperty("clusterId", clusters.size() + 1);
            attributes.addProperty("clusterCount", cell.size());
            JsonArray extent = new JsonArray();
            for (double v : e) {
                extent.add(v);
            }
            attributes.add("extent", extent);
            JsonObject cluster = new JsonObject();
            cluster.addProperty("x", sx / cell.size());
            cluster.addProperty("y", sy / cell.size());
            JsonObject sr = new JsonObject();
            sr.addProperty("wkid", store.wkid());
            cluster.add("spatialReference", sr);
            cluster.add("attributes", attributes);
            clusters.add(cluster);
        }
        JsonObject result = new JsonObject();
        result.add("clusters", clusters);
        result.add("features", features);
        return result;
    }

    /** A single point with its attributes keyed by the composition fields' aliases. */
    private static JsonObject feature(JsonObject def, JsonObject f) {
        JsonObject attributes = new JsonObject();
        JsonObject source = f.getAsJsonObject("attributes");
        attributes.add(FeatureStore.OID, source.get(FeatureStore.OID));
        for (JsonElement field : def.getAsJsonArray("fields")) {
            JsonObject fd = field.getAsJsonObject();
            attributes.add(fd.get("alias").getAsString(), source.get(fd.get("name").getAsString()));
        }
        double[] c = Geo.center(f.getAsJsonObject("geometry"));
        JsonObject geometry = new JsonObject();
        geometry.addProperty("x", c[0]);
        geometry.addProperty("y", c[1]);
        JsonObject feature = new JsonObject();
        feature.add("geometry", geometry);
        feature.add("attributes", attributes);
        return feature;
    }
}
