// Stand-in for the ArcGIS Runtime SDK's FeatureEditResult, written for this project: one entry of the
// service's applyEdits reply.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;

public class FeatureEditResult {

    private final long objectId;
    private final ArcGISRuntimeException error;

    FeatureEditResult(long objectId, ArcGISRuntimeException error) {
        this.objectId = objectId;
        this.error = error;
    }

    public long getObjectId() {
        return objectId;
    }

    public boolean hasCompletedWithErrors() {
        return error != null;
    }

    public ArcGISRuntimeException getError() {
        return error;
    }
}
