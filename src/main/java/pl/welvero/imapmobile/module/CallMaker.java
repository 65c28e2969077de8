/*
 * Turns a URL into an unexecuted OkHttp GET call on the shared client, leaving the caller to
 * execute or enqueue it; an unparseable URL makes the builder throw IllegalArgumentException.
 */
package pl.welvero.imapmobile.module;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CallMaker {
    private final OkHttpClient okHttpClient;

    public CallMaker(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public Call newCall(String url) {
        Request request = new Request.Builder().url(url).build();
        return okHttpClient.newCall(request);
    }
}
