// Part of the stand-in for the ArcGIS Runtime SDK, written for this project: the one
// ListenableFuture behind every *Async call. Work runs on a background thread; done listeners
// run on Android's main thread, as the SDK delivers them.
package com.esri.arcgisruntime.internal;

import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Backs every asynchronous call with one latch-based future: run() does the work on a shared pool
 * of daemon threads, finish() records the value or error, and done listeners are posted to
 * Android's main thread.
 */
public final class Task<V> implements ListenableFuture<V> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "arcgis-standin");
        t.setDaemon(true);
        return t;
    });

    private final CountDownLatch latch = new CountDownLatch(1);
    private final List<Runnable> listeners = new ArrayList<>();
    private V value;
    private Throwable error;

    public static <V> Task<V> done(V value) {
        Task<V> task = new Task<>();
        task.finish(value, null);
        return task;
    }

    public static <V> Task<V> run(Callable<V> work) {
        Task<V> task = new Task<>();
        background(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Throwable t) {
                task.finish(null, t);
            }
        });
        return task;
    }

    public static void background(Runnable work) {
        EXECUTOR.execute(work);
    }

    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void finish(V v, Throwable t) {
        List<Runnable> toRun;
        synchronized (this) {
            value = v;
            error = t;
            latch.countDown();
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable r : toRun) {
            onMain(r);
        }
    }

    @Override
    public void addDoneListener(Runnable listener) {
        synchronized (this) {
            if (latch.getCount() > 0) {
                listeners.add(listener);
                return;
            }
        }
        onMain(listener);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        latch.await();
        return result();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return result();
    }

    private synchronized V result() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return value;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Always false here, and the work goes on; the SDK's futures can be cancelled.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return latch.getCount() == 0;
    }
}
