// Stand-in for the ArcGIS Runtime SDK's ListenableFuture, written for this project: only the
// members the app calls.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {

    /** The listener runs on the main thread once the result is there (at once if it already is). */
    void addDoneListener(Runnable listener);
}
