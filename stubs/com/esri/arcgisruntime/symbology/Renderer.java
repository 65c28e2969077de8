// Stand-in for the ArcGIS Runtime SDK's Renderer, written for this project: only the members the app
// calls. fromJson reads an Esri JSON renderer (classBreaks, uniqueValue, simple).
package com.esri.arcgisruntime.symbology;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Renderer {

    /** The renderer the JSON describes, or null for JSON that is not a known renderer. */
    public static Renderer fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            switch (o.optString("type")) {
                case "classBreaks":
                    ClassBreaksRenderer classBreaks = new ClassBreaksRenderer();
                    classBreaks.setFieldName(o.optString("field", null));
                    classBreaks.setMinValue(o.optDouble("minValue", 0));
                    classBreaks.setDefaultSymbol(Symbol.fromJson(o.optJSONObject("defaultSymbol")));
                    JSONArray infos = o.optJSONArray("classBreakInfos");
                    for (int i = 0; infos != null && i < infos.length(); i++) {
                        JSONObject info = infos.getJSONObject(i);
                        // Each break keeps only its label, description, max value and symbol; the
                        // SDK's class break also reads its classMinValue, which this stub drops.
                        ClassBreaksRenderer.ClassBreak classBreak = new ClassBreaksRenderer.ClassBreak();
                        classBreak.setLabel(info.optString("label"));
                        classBreak.setDescription(info.optString("description"));
                        classBreak.setMaxValue(info.getDouble("classMaxValue"));
                        classBreak.setSymbol(Symbol.fromJson(info.optJSONObject("symbol")));
                        classBreaks.getClassBreaks().add(classBreak);
                    }
                    return classBreaks;
                case "uniqueValue":
                    UniqueValueRenderer uniqueValues = new UniqueValueRenderer();
                    JSONArray valueInfos = o.optJSONArray("uniqueValueInfos");
                    for (int i = 0; valueInfos != null && i < valueInfos.length(); i++) {
                        JSONObject info = valueInfos.getJSONObject(i);
                        // The SDK's unique value keeps its values, and the renderer its field
                        // names and default symbol; this stub reads only the label and symbol.
                        UniqueValueRenderer.UniqueValue uniqueValue = new UniqueValueRenderer.UniqueValue();
                        uniqueValue.setLabel(info.optString("label"));
                        uniqueValue.setSymbol(Symbol.fromJson(info.optJSONObject("symbol")));
                        uniqueValues.getUniqueValues().add(uniqueValue);
                    }
                    return uniqueValues;
                case "simple":
                    return new SimpleRenderer(Symbol.fromJson(o.optJSONObject("symbol")));
                default:
                    return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }
}
