// Stand-in servers for this project (not part of the app): the WMS registry that widget
// wgOGCGeoportal reads (param registryTreeUrl) and the WMS services it lists, built from
// data/wms.json over FeatureStore layers.
//   GET {base}/wms/registry?f=json -> folder tree {"name","description","services":[{"name",
//       "serviceUrl","version"}],"folders":[..]}
//   GET {base}/wms/{service}?SERVICE=WMS&REQUEST=GetCapabilities -> WMS 1.3.0 capabilities, one
//       named layer per source layer (Name = layer id), bounding boxes computed from the features
//   GET {base}/wms/{service}?REQUEST=GetMap&LAYERS=&BBOX=&WIDTH=&HEIGHT=[&CRS=] -> PNG drawing of
//       those layers' features (EPSG:2180 BBOX in WMS 1.3.0 axis order northing,easting; with
//       VERSION=1.1.1 easting,northing)
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class WmsHandler implements HttpHandler {

    static final String PREFIX = "/wms";

    private final FeatureStore store;
    private final JsonObject data;

    WmsHandler(FeatureStore store, JsonObject data) {
        this.store = store;
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        p.putAll(Http.params(ex));
        try {
            if (seg.size() == 1 && seg.get(0).equals("registry")) {
                Http.json(ex, tree(data.getAsJsonObject("registry").deepCopy(), Http.base(ex)));
            } else if (seg.size() == 1 && data.getAsJsonObject("services").has(seg.get(0))) {
                JsonObject service = data.getAsJsonObject("services").getAsJsonObject(seg.get(0));
                // A missing REQUEST falls back to GetCapabilities, whereas a WMS server following
                // the standard answers a request without REQUEST with a service exception.
                String request = p.getOrDefault("REQUEST", "GetCapabilities");
                if (request.equalsIgnoreCase("GetCapabilities")) {
                    Http.text(ex, 200, "text/xml", capabilities(service, Http.base(ex) + PREFIX + "/" + seg.get(0)));
                } else if (request.equalsIgnoreCase("GetMap")) {
                    // GetMap ignores FORMAT and STYLES and always returns PNG, while WMS answers
                    // an unsupported FORMAT with an InvalidFormat exception.
                    Http.send(ex, 200, "image/png", map(service, p));
                } else {
                    Http.text(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServiceExceptionReport version=\"1.3.0\">"
                            + "<ServiceException code=\"OperationNotSupported\">" + esc(request) + "</ServiceException></ServiceExceptionReport>");
                }
            } else {
                Http.notFound(ex);
            }
        } catch (SQLException | RuntimeException e) {
            Http.text(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServiceExceptionReport version=\"1.3.0\">"
                    + "<ServiceException>" + esc(String.valueOf(e.getMessage())) + "</ServiceException></ServiceExceptionReport>");
        }
    }

    /** Replaces each service's "service" id with its full "serviceUrl", folder by folder. */
    private static JsonObject tree(JsonObject folder, String base) {
        if (folder.has("services")) {
            for (JsonElement s : folder.getAsJsonArray("services")) {
                JsonObject service = s.getAsJsonObject();
                service.addProperty("serviceUrl", base + PREFIX + "/" + service.remove("service").getAsString());
            }
        }
        if (folder.has("folders")) {
            for (JsonElement f : folder.getAsJsonArray("folders")) {
                tree(f.getAsJsonObject(), base);
            }
        }
        return folder;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** WMS 1.3.0 BoundingBox for EPSG:2180, whose first axis is northing. */
    private static String bbox(double[] b) {
        return "<BoundingBox CRS=\"EPSG:2180\" minx=\"" + b[1] + "\" miny=\"" + b[0] + "\" maxx=\"" + b[3] + "\" maxy=\"" + b[2] + "\"/>";
    }

    private String capabilities(JsonObject service, String url) throws SQLException {
        StringBuilder layers = new StringBuilder();
        double[] all = null;
        for (JsonElement ref : service.getAsJsonArray("layers")) {
            FeatureStore.Layer layer = store.layer(ref.getAsString());
            double[] b = store.extent(layer);
            if (b == null) {
                continue;
            }
            all = all == null ? b : new double[]{Math.min(all[0], b[0]), Math.min(all[1], b[1]), Math.max(all[2], b[2]), Math.max(all[3], b[3])};
            layers.append("<Layer queryable=\"0\"><Name>").append(layer.id).append("</Name><Title>").append(esc(layer.name()))
                    .append("</Title><CRS>EPSG:2180</CRS>").append(bbox(b)).append("</Layer>");
        }
        String online = "<OnlineResource xlink:type=\"simple\" xlink:href=\"" + esc(url) + "?\"/>";
        String dcp = "<DCPType><HTTP><Get>" + online + "</Get></HTTP></DCPType>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
                + "<Service><Name>WMS</Name><Title>" + esc(service.get("title").getAsString()) + "</Title><Abstract>"
                + esc(service.get("abstract").getAsString()) + "</Abstract>" + online + "</Service>"
                + "<Capability><Request><GetCapabilities><Format>text/xml</Format>" + dcp + "</GetCapabilities>"
                + "<GetMap><Format>image/png</Format>" + dcp + "</GetMap></Request>"
                + "<Exception><Format>XML</Format></Exception>"
                + "<Layer><Title>" + esc(service.get("title").getAsString()) + "</Title><CRS>EPSG:2180</CRS>"
                + (all != null ? bbox(all) : "") + layers + "</Layer></Capability></WMS_Capabilities>";
    }

    /** Draws the requested layers' features: polygons filled, lines stroked, points as dots. */
    private byte[] map(JsonObject service, Map<String, String> p) throws SQLException, IOException {
        int w = (int) Http.num(p.get("WIDTH"), 256);
        int h = (int) Http.num(p.get("HEIGHT"), 256);
        String[] n = p.get("BBOX").split(",");
        double[] b = new double[4];
        for (int i = 0; i < 4; i++) {
            b[i] = Double.parseDouble(n[i].trim());
        }
        // Only a CRS of EPSG:2180 with a VERSION other than 1.1.1 gets the axis swap. Any other
        // CRS is not rejected, and its coordinates are drawn as if they were EPSG:2180, whereas
        // WMS 1.3.0 answers an unsupported CRS with an InvalidCRS exception.
        if (!"1.1.1".equals(p.get("VERSION")) && p.getOrDefault("CRS", "EPSG:2180").equals("EPSG:2180")) {
            b = new double[]{b[1], b[0], b[3], b[2]};
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setStroke(new BasicStroke(2f));
        double sx = w / (b[2] - b[0]);
        double sy = h / (b[3] - b[1]);
        // An empty or missing LAYERS draws every layer of the service, and names that match no
        // layer are skipped silently. WMS requires LAYERS and reports an unknown layer with a
        // LayerNotDefined exception.
        String wanted = "," + p.getOrDefault("LAYERS", "") + ",";
        for (JsonElement ref : service.getAsJsonArray("layers")) {
            FeatureStore.Layer layer = store.layer(ref.getAsString());
            if (!wanted.equals(",,") && !wanted.contains("," + layer.id + ",")) {
                continue;
            }
            for (JsonObject f : store.query(layer, null, null)) {
                JsonObject geom = f.getAsJsonObject("geometry");
                if (geom == null || !Geo.intersects(geom, b)) {
                    continue;
                }
                if (geom.has("x")) {
                    g.setColor(new Color(200, 40, 40));
                    g.fillOval((int) ((geom.get("x").getAsDouble() - b[0]) * sx) - 4, (int) ((b[3] - geom.get("y").getAsDouble()) * sy) - 4, 8, 8);
                    continue;
                }
                Path2D path = new Path2D.Double();
                for (JsonElement part : geom.getAsJsonArray(geom.has("rings") ? "rings" : "paths")) {
                    JsonArray pts = part.getAsJsonArray();
                    for (int i = 0; i < pts.size(); i++) {
                        double x = (pts.get(i).getAsJsonArray().get(0).getAsDouble() - b[0]) * sx;
                        double y = (b[3] - pts.get(i).getAsJsonArray().get(1).getAsDouble()) * sy;
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                }
                if (geom.has("rings")) {
                    g.setColor(new Color(255, 200, 0, 80));
                    g.fill(path);
                }
                g.setColor(new Color(40, 40, 200));
                g.draw(path);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
