// Stand-in for the ArcGIS Runtime SDK's TextSymbol, written for this project: only the members the
// app calls.
package com.esri.arcgisruntime.symbology;

/**
 * Its swatch is plain background colour here; the SDK's TextSymbol swatch shows the text.
 */
public class TextSymbol extends Symbol {

    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM
    }

    public enum FontWeight {
        NORMAL, BOLD
    }

    private final float size;
    private final String text;
    private final int color;
    private final HorizontalAlignment horizontalAlignment;
    private final VerticalAlignment verticalAlignment;
    private FontWeight fontWeight = FontWeight.NORMAL;

    public TextSymbol(float size, String text, int color, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        this.size = size;
        this.text = text;
        this.color = color;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    public void setFontWeight(FontWeight fontWeight) {
        this.fontWeight = fontWeight;
    }
}
