package pl.welvero.imapmobile.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app. The queue is created on first use, on the
 * application context, so it does not keep an activity alive.
 */
public class HttpRequestQueue {

    private final Context context;
    private RequestQueue requestQueue;

    public HttpRequestQueue(Context context) {
        this.context = context.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
