// Stand-in for the ArcGIS Runtime SDK's LoadStatus, written for this project.
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    LOADED, LOADING, FAILED_TO_LOAD, NOT_LOADED
}
