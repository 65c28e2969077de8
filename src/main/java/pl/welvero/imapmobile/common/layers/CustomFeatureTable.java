/*
 * Extends the ArcGIS runtime FeatureTable so a table can be built directly from a core feature
 * table handle, which the protected constructor passes unchanged to the superclass.
 */
package pl.welvero.imapmobile.common.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreRequest;

public class CustomFeatureTable extends FeatureTable {
    protected CustomFeatureTable(CoreFeatureTable coreFeatureTable) {
        super(coreFeatureTable);
    }

    @Override
    protected ListenableFuture<?> onRequestRequired(CoreRequest coreRequest) {
        return null;
    }
}
