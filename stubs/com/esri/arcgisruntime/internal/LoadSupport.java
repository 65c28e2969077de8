// Part of the stand-in for the ArcGIS Runtime SDK, written for this project: the load cycle
// (NOT_LOADED -> LOADING -> LOADED or FAILED_TO_LOAD) shared by the map, layers, tables and the
// WMS service. onLoad() does the real work on a background thread; the status changes on the main
// thread, where the status events and done listeners are delivered.
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedEvent;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LoadSupport {

    private final List<LoadStatusChangedListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> doneListeners = new ArrayList<>();
    private volatile LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    private volatile ArcGISRuntimeException loadError;
    private volatile boolean cancelled;

    /** The load's own work, on a background thread; an exception fails the load. */
    protected void onLoad() throws Exception {
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public ArcGISRuntimeException getLoadError() {
        return loadError;
    }

    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    public synchronized void addDoneLoadingListener(Runnable listener) {
        if (loadStatus == LoadStatus.LOADED || loadStatus == LoadStatus.FAILED_TO_LOAD) {
            Task.onMain(listener);
        } else {
            doneListeners.add(listener);
        }
    }

    public synchronized void loadAsync() {
        if (loadStatus != LoadStatus.NOT_LOADED) {
            return;
        }
        cancelled = false;
        loadError = null;
        loadStatus = LoadStatus.LOADING;
        Task.onMain(() -> fire(LoadStatus.LOADING));
        Task.background(() -> {
            ArcGISRuntimeException error = null;
            try {
                onLoad();
            } catch (ArcGISRuntimeException e) {
                error = e;
            } catch (Exception e) {
                error = new ArcGISRuntimeException(1, ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME,
                        String.valueOf(e.getMessage()), null, e);
            }
            ArcGISRuntimeException failure = error;
            Task.onMain(() -> finish(failure));
        });
    }

    private void finish(ArcGISRuntimeException error) {
        List<Runnable> done;
        synchronized (this) {
            if (cancelled) {
                error = new ArcGISRuntimeException(17, ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME,
                        "Load cancelled.", null, null);
            }
            loadError = error;
            loadStatus = error == null ? LoadStatus.LOADED : LoadStatus.FAILED_TO_LOAD;
            done = new ArrayList<>(doneListeners);
            doneListeners.clear();
        }
        fire(loadStatus);
        for (Runnable r : done) {
            r.run();
        }
    }

    public synchronized void retryLoadAsync() {
        if (loadStatus == LoadStatus.FAILED_TO_LOAD) {
            loadStatus = LoadStatus.NOT_LOADED;
        }
        loadAsync();
    }

    public void cancelLoad() {
        if (loadStatus == LoadStatus.LOADING) {
            cancelled = true;
        }
    }

    private void fire(LoadStatus status) {
        LoadStatusChangedEvent event = new LoadStatusChangedEvent(this, status);
        for (LoadStatusChangedListener l : statusListeners) {
            l.loadStatusChanged(event);
        }
    }
}
