// Stand-in for the ArcGIS Runtime SDK's Callout, written for this project: the app only sets its
// style, which is kept, not applied.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;

public class Callout {

    public static class Style {

        private final int resourceId;

        public Style(Context context, int resourceId) {
            this.resourceId = resourceId;
        }
    }

    private Style style;

    public void setStyle(Style style) {
        this.style = style;
    }
}
