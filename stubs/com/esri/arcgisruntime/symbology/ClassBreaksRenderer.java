// Stand-in for the ArcGIS Runtime SDK's ClassBreaksRenderer, written for this project: only the
// members the app calls.
package com.esri.arcgisruntime.symbology;

import java.util.ArrayList;
import java.util.List;

public class ClassBreaksRenderer extends Renderer {

    private final List<ClassBreak> classBreaks = new ArrayList<>();
    private String fieldName;
    private double minValue;
    private Symbol defaultSymbol;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setDefaultSymbol(Symbol defaultSymbol) {
        this.defaultSymbol = defaultSymbol;
    }

    public List<ClassBreak> getClassBreaks() {
        return classBreaks;
    }

    /**
     * This stub keeps only a class's upper bound (maxValue) and has no minimum value, unlike the
     * ArcGIS Runtime ClassBreak, which holds both a minimum and a maximum value.
     */
    public static class ClassBreak {

        private String label;
        private String description;
        private double maxValue;
        private Symbol symbol;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }

        public Symbol getSymbol() {
            return symbol;
        }

        public void setSymbol(Symbol symbol) {
            this.symbol = symbol;
        }
    }
}
