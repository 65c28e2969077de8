// Stand-in servers for this project (not part of the app): shared helpers of the stub server for
// reading request parameters and bodies and for writing JSON, text and binary replies.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {

    /**
     * Compact output on one line: WgSearch runs its pipe-text parser over every reply, and a
     * one-line body yields no pipe rows.
     */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Http() {
    }

    /**
     * Raw request body; it can be read only once per exchange (exchange attributes are shared by
     * the whole context, so it is not cached there).
     */
    static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    /** Query-string parameters plus, for a form-encoded POST, the body's parameters. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && (type == null || type.contains("form-urlencoded"))) {
            parseForm(new String(body(ex), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Path segments after the given prefix, decoded; "/a/b/c" with prefix "/a" gives [b, c]. */
    static List<String> segments(HttpExchange ex, String prefix) {
        String path = ex.getRequestURI().getRawPath().substring(prefix.length());
        List<String> result = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                result.add(decode(s));
            }
        }
        return result;
    }

    /** Scheme and authority the client used, e.g. "http://localhost:18080". */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
    }

    static JsonObject parseObject(String s) {
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** URLs in the data files are written for this address; replies use the client's one. */
    static final String WRITTEN_FOR = "http://localhost:18080";

    static void json(HttpExchange ex, JsonElement json) throws IOException {
        String text = GSON.toJson(json).replace(WRITTEN_FOR, base(ex));
        send(ex, 200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The error shape of ArcGIS REST replies, sent with status 200 as such services do. */
    static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("error", error);
        json(ex, root);
    }

    static void notFound(HttpExchange ex) throws IOException {
        text(ex, 404, "text/plain", "Not found: " + ex.getRequestURI().getPath());
    }

    static double num(String s, double dflt) {
        try {
            return s == null || s.trim().isEmpty() ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
