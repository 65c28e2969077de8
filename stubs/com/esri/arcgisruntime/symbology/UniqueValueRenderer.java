// Stand-in for the ArcGIS Runtime SDK's UniqueValueRenderer, written for this project: the app only
// tells it apart from other renderers (Renderer.fromJson returns it for a "uniqueValue" renderer).
package com.esri.arcgisruntime.symbology;

public class UniqueValueRenderer extends Renderer {
}
