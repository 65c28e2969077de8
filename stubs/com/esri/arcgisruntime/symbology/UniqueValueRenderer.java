// Stand-in for the ArcGIS Runtime SDK's UniqueValueRenderer, written for this project: only the
// members the app calls (Renderer.fromJson fills it from a "uniqueValue" renderer's uniqueValueInfos).
package com.esri.arcgisruntime.symbology;

import java.util.ArrayList;
import java.util.List;

public class UniqueValueRenderer extends Renderer {

    private final List<UniqueValue> uniqueValues = new ArrayList<>();

    public List<UniqueValue> getUniqueValues() {
        return uniqueValues;
    }

    public static class UniqueValue {

        private String label;
        private Symbol symbol;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Symbol getSymbol() {
            return symbol;
        }

        public void setSymbol(Symbol symbol) {
            this.symbol = symbol;
        }
    }
}
