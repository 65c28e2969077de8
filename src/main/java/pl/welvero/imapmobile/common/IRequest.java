/*
 * Callbacks for request outcomes; onError by default only logs the message.
 */
package pl.welvero.imapmobile.common;

import android.util.Log;

public interface IRequest<T> {
    void afterExecute(T result);
    default void onError(String result){
        Log.e("HttpRequest", result);
    }
}
