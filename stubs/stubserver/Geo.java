// Stand-in servers for this project (not part of the app): planar geometry on Esri JSON shapes
// (x/y points, "paths" lines, "rings" polygons, xmin..ymax envelopes) for the stub server's
// spatial filters, identify, clustering and WKT output. All data share one projected SRID, so
// plain planar maths in map units (metres) is enough.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * Helpers that all start from the same vertex and part extraction, so point, multipoint, line,
 * polygon and envelope shapes share one path: bbox feeds center, the envelope branch of distance
 * and the quick rejection in intersects, and polygon builds an even-odd Path2D so that inner rings
 * count as holes in both containment and intersection tests.
 */
final class Geo {

    private Geo() {
    }

    /** Every vertex as {x, y}: a point gives one, lines and polygons give all of theirs. */
    private static double[][] vertices(JsonObject g) {
        if (g.has("x") && g.has("y")) {
            return new double[][]{{g.get("x").getAsDouble(), g.get("y").getAsDouble()}};
        }
        if (g.has("xmin")) {
            double[] e = {g.get("xmin").getAsDouble(), g.get("ymin").getAsDouble(), g.get("xmax").getAsDouble(), g.get("ymax").getAsDouble()};
            return new double[][]{{e[0], e[1]}, {e[2], e[3]}};
        }
        java.util.List<double[]> list = new java.util.ArrayList<>();
        for (JsonArray part : parts(g)) {
            for (JsonElement p : part) {
                list.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
            }
        }
        if (g.has("points")) {
            for (JsonElement p : g.getAsJsonArray("points")) {
                list.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
            }
        }
        return list.toArray(new double[0][]);
    }

    private static java.util.List<JsonArray> parts(JsonObject g) {
        java.util.List<JsonArray> parts = new java.util.ArrayList<>();
        String key = g.has("rings") ? "rings" : g.has("paths") ? "paths" : null;
        if (key != null) {
            for (JsonElement part : g.getAsJsonArray(key)) {
                parts.add(part.getAsJsonArray());
            }
        }
        return parts;
    }

    /** {xmin, ymin, xmax, ymax}, or null for a geometry without vertices. */
    static double[] bbox(JsonObject g) {
        double[][] v = vertices(g);
        if (v.length == 0) {
            return null;
        }
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] p : v) {
            b[0] = Math.min(b[0], p[0]);
            b[1] = Math.min(b[1], p[1]);
            b[2] = Math.max(b[2], p[0]);
            b[3] = Math.max(b[3], p[1]);
        }
        return b;
    }

    /** A point's own position, otherwise the middle of the bounding box. */
    static double[] center(JsonObject g) {
        double[] b = bbox(g);
        return b == null ? null : new double[]{(b[0] + b[2]) / 2, (b[1] + b[3]) / 2};
    }

    private static Path2D polygon(JsonObject g) {
        Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        for (JsonArray ring : parts(g)) {
            for (int i = 0; i < ring.size(); i++) {
                JsonArray p = ring.get(i).getAsJsonArray();
                if (i == 0) {
                    path.moveTo(p.get(0).getAsDouble(), p.get(1).getAsDouble());
                } else {
                    path.lineTo(p.get(0).getAsDouble(), p.get(1).getAsDouble());
                }
            }
            path.closePath();
        }
        return path;
    }

    /** Shortest distance from (x, y) to the geometry; 0 inside a polygon or an envelope. */
    static double distance(JsonObject g, double x, double y) {
        if (g.has("xmin")) {
            double[] b = bbox(g);
            double dx = Math.max(Math.max(b[0] - x, 0), x - b[2]);
            double dy = Math.max(Math.max(b[1] - y, 0), y - b[3]);
            return Math.hypot(dx, dy);
        }
        if (g.has("rings") && polygon(g).contains(x, y)) {
            return 0;
        }
        double best = Double.MAX_VALUE;
        for (JsonArray part : parts(g)) {
            for (int i = 1; i < part.size(); i++) {
                JsonArray a = part.get(i - 1).getAsJsonArray();
                JsonArray b = part.get(i).getAsJsonArray();
                best = Math.min(best, Line2D.ptSegDist(a.get(0).getAsDouble(), a.get(1).getAsDouble(),
                        b.get(0).getAsDouble(), b.get(1).getAsDouble(), x, y));
            }
        }
        for (double[] p : g.has("rings") || g.has("paths") ? new double[0][] : vertices(g)) {
            best = Math.min(best, Math.hypot(p[0] - x, p[1] - y));
        }
        return best;
    }

    /** Whether the geometry meets the envelope {xmin, ymin, xmax, ymax}, edges included. */
    static boolean intersects(JsonObject g, double[] env) {
        double[] b = bbox(g);
        if (b == null || b[0] > env[2] || b[2] < env[0] || b[1] > env[3] || b[3] < env[1]) {
            return false;
        }
        double eps = 1e-9;
        double w = env[2] - env[0] + 2 * eps;
        double h = env[3] - env[1] + 2 * eps;
        if (g.has("rings")) {
            return polygon(g).intersects(env[0] - eps, env[1] - eps, w, h);
        }
        if (g.has("paths")) {
            java.awt.geom.Rectangle2D r = new java.awt.geom.Rectangle2D.Double(env[0] - eps, env[1] - eps, w, h);
            for (JsonArray part : parts(g)) {
                for (int i = 1; i < part.size(); i++) {
                    JsonArray p = part.get(i - 1).getAsJsonArray();
                    JsonArray q = part.get(i).getAsJsonArray();
                    if (r.intersectsLine(p.get(0).getAsDouble(), p.get(1).getAsDouble(), q.get(0).getAsDouble(), q.get(1).getAsDouble())) {
                        return true;
                    }
                }
            }
            return false;
        }
        for (double[] p : vertices(g)) {
            if (p[0] >= env[0] && p[0] <= env[2] && p[1] >= env[1] && p[1] <= env[3]) {
                return true;
            }
        }
        return g.has("xmin");
    }

    /** Well-known text: POINT, LINESTRING/MULTILINESTRING or POLYGON. */
    static String wkt(JsonObject g) {
        if (g.has("x")) {
            return "POINT(" + g.get("x").getAsDouble() + " " + g.get("y").getAsDouble() + ")";
        }
        StringBuilder sb = new StringBuilder(g.has("rings") ? "POLYGON(" : parts(g).size() > 1 ? "MULTILINESTRING(" : "LINESTRING");
        boolean multi = g.has("rings") || parts(g).size() > 1;
        for (int i = 0; i < parts(g).size(); i++) {
            sb.append(i > 0 ? "," : "").append("(");
            JsonArray part = parts(g).get(i);
            for (int j = 0; j < part.size(); j++) {
                JsonArray p = part.get(j).getAsJsonArray();
                sb.append(j > 0 ? "," : "").append(p.get(0).getAsDouble()).append(" ").append(p.get(1).getAsDouble());
            }
            sb.append(")");
        }
        return multi ? sb.append(")").toString() : sb.toString();
    }

    /** Esri JSON envelope {xmin, ymin, xmax, ymax, spatialReference}. */
    static JsonObject envelope(double[] b, int wkid) {
        JsonObject e = new JsonObject();
        e.addProperty("xmin", b[0]);
        e.addProperty("ymin", b[1]);
        e.addProperty("xmax", b[2]);
        e.addProperty("ymax", b[3]);
        JsonObject sr = new JsonObject();
        sr.addProperty("wkid", wkid);
        e.add("spatialReference", sr);
        return e;
    }
}
