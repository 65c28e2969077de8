// Part of the stand-in for the ArcGIS Runtime SDK, written for this project: the HTTP requests the
// SDK would make (ArcGIS REST with f=json, WMS GetCapabilities), with HttpURLConnection. Callers run
// them on a background thread.
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.io.RequestConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends GET or form-encoded POST requests through HttpURLConnection with the configuration's
 * headers, retrying on IOException up to its attempt count (once with no configuration), and reads
 * the whole body as UTF-8. A status outside 200 to 299 becomes an ArcGISRuntimeException carrying
 * the body, and the JSON helpers also turn an ArcGIS REST error object into one. Query and form
 * parameters with a null value are left out.
 */
public final class Http {

    private Http() {
    }

    public static String get(String url, Map<String, String> query, RequestConfiguration config) throws IOException {
        String q = encode(query);
        return send(q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q, null, config);
    }

    public static JSONObject getJson(String url, Map<String, String> query, RequestConfiguration config) throws IOException, JSONException {
        return json(get(url, query, config));
    }

    public static JSONObject postJson(String url, Map<String, String> form, RequestConfiguration config) throws IOException, JSONException {
        return json(send(url, encode(form), config));
    }

    /** An ArcGIS REST error reply ({"error":{...}}) becomes an ArcGISRuntimeException. */
    private static JSONObject json(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new ArcGISRuntimeException(error.optInt("code"), ArcGISRuntimeException.ErrorDomain.ARCGIS_SERVER,
                    error.optString("message"), String.valueOf(error.opt("details")), null);
        }
        return json;
    }

    private static String send(String url, String form, RequestConfiguration config) throws IOException {
        int attempts = config == null ? 1 : Math.max(1, config.getMaxNumberOfAttempts());
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                return sendOnce(url, form, config);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private static String sendOnce(String url, String form, RequestConfiguration config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (config != null && config.getHeaders() != null) {
                for (Map.Entry<String, String> h : config.getHeaders().entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = read(in);
            if (code < 200 || code >= 300) {
                throw new ArcGISRuntimeException(code, ArcGISRuntimeException.ErrorDomain.ARCGIS_SERVER,
                        "HTTP " + code + " for " + url, body, null);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() == null) {
                    continue;
                }
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
