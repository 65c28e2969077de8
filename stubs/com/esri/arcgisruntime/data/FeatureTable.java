// Stand-in for the ArcGIS Runtime SDK's FeatureTable, written for this project: the base of
// ServiceFeatureTable, loadable like the SDK's.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.LoadSupport;

public abstract class FeatureTable extends LoadSupport {

    public abstract ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query);
}
