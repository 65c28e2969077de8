// Stand-in for the ArcGIS Runtime SDK's Symbol, written for this project: only the members the app
// calls. Symbols hold their settings and draw only a swatch (their colour as one filled square);
// they are Serializable so a Graphic can travel in an Intent. Esri JSON symbols (esriSMS, esriSLS,
// esriSFS, esriPMS, esriTS) are read for renderers.
package com.esri.arcgisruntime.symbology;

import android.graphics.Bitmap;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

public abstract class Symbol implements Serializable {

    /**
     * A width x height (times screenScale) image filled with the colour of a simple marker, line or
     * fill symbol, so no background shows; any other symbol gives the background colour alone.
     */
    public ListenableFuture<Bitmap> createSwatchAsync(int width, int height, float screenScale, int backgroundColor) {
        Bitmap swatch = Bitmap.createBitmap(Math.round(width * screenScale), Math.round(height * screenScale), Bitmap.Config.ARGB_8888);
        swatch.eraseColor(this instanceof SimpleMarkerSymbol ? ((SimpleMarkerSymbol) this).color
                : this instanceof SimpleLineSymbol ? ((SimpleLineSymbol) this).color
                : this instanceof SimpleFillSymbol ? ((SimpleFillSymbol) this).color : backgroundColor);
        return Task.done(swatch);
    }

    static Symbol fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String type = json.optString("type");
        int color = color(json.optJSONArray("color"));
        switch (type) {
            case "esriSMS":
                SimpleMarkerSymbol marker = new SimpleMarkerSymbol(style(SimpleMarkerSymbol.Style.class, json, "esriSMS"),
                        color, (float) json.optDouble("size", 8));
                marker.setOutline((SimpleLineSymbol) fromJson(json.optJSONObject("outline")));
                return marker;
            case "esriSLS":
                return new SimpleLineSymbol(style(SimpleLineSymbol.Style.class, json, "esriSLS"), color,
                        (float) json.optDouble("width", 1));
            case "esriSFS":
                return new SimpleFillSymbol(style(SimpleFillSymbol.Style.class, json, "esriSFS"), color,
                        (SimpleLineSymbol) fromJson(json.optJSONObject("outline")));
            case "esriPMS":
                PictureMarkerSymbol picture = new PictureMarkerSymbol(json.optString("url"));
                picture.setOffsetX((float) json.optDouble("xoffset", 0));
                picture.setOffsetY((float) json.optDouble("yoffset", 0));
                return picture;
            case "esriTS":
                JSONObject font = json.optJSONObject("font");
                return new TextSymbol(font == null ? 8 : (float) font.optDouble("size", 8), json.optString("text"), color,
                        TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);
            default:
                return null;
        }
    }

    /** [r, g, b, a] as an Android ARGB colour int. */
    private static int color(JSONArray rgba) {
        if (rgba == null) {
            return 0;
        }
        return (rgba.optInt(3, 255) << 24) | (rgba.optInt(0) << 16) | (rgba.optInt(1) << 8) | rgba.optInt(2);
    }

    /** "esriSMSCircle" -> CIRCLE; an unknown style gives null. */
    private static <E extends Enum<E>> E style(Class<E> type, JSONObject json, String prefix) {
        String name = json.optString("style").replace(prefix, "").toUpperCase(java.util.Locale.ROOT);
        for (E e : type.getEnumConstants()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
