// Stand-in for the ArcGIS Runtime SDK's PictureMarkerSymbol, written for this project: only the
// members the app calls. The drawable is not serialised.
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;

public class PictureMarkerSymbol extends Symbol {

    private transient BitmapDrawable drawable;
    private String url;
    private float offsetX;
    private float offsetY;

    public PictureMarkerSymbol(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public PictureMarkerSymbol(String url) {
        this.url = url;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
