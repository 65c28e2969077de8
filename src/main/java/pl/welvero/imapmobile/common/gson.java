package pl.welvero.imapmobile.common;

import com.google.gson.Gson;

/**
 * One shared Gson for the app. Gson is thread-safe, so the same instance serves every caller.
 */
public class gson {

    private static final Gson instance = new Gson();

    private gson() {
    }

    public static Gson get() {
        return instance;
    }
}
