/*
 * Fetches a configuration document over HTTP, classifies the reply and reports the outcome to a
 * Listener. The URL comes from shared preferences, and the bundled ConfigProperties value is used
 * when none is stored. getConfig builds a FetchConfigAsync whose success and error callbacks both
 * go to validateLoadConfigurationOperation, which calls exactly one Listener method. saveConfig
 * persists an accepted document and then applies it to the Config singleton. A listener must be
 * supplied through the constructor or setListener before a reply arrives, because the validation
 * step calls it without a null check.
 */
package pl.welvero.imapmobile.common.config;

import android.content.Context;
import android.util.Log;

import pl.welvero.imapmobile.activity.LoadActivity;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.resources.ConfigProperties;

public class ConfigLoader {

    private Context context;

    private Listener listener;

    private HttpAsyncRequest<String> request;

    public ConfigLoader(final Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ConfigLoader(final Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void getConfig() {
        // An earlier request still held is cancelled before the field is replaced, so at most one
        // request is referenced at a time.
        if (request != null) {
            request.cancel();
        }

        request = new FetchConfigAsync(getConfigUrl(), this);
        request.setTimeout(5);

    }

    /**
     * A URL saved by setConfigUrl under CONFIG_URL takes precedence, so after setConfigUrl("x")
     * the next getConfig builds its request for "x".
     */
    public String getConfigUrl() {
        String url = ConfigProperties.getInstance(context).getConfigUrl();
        SharedPreferencesOperations sharedPrefs = new SharedPreferencesOperations(context);
        return sharedPrefs.getValueFromSharedPreferences(SharedPreferencesKeys.CONFIG_URL, url);
    }

    public void setConfigUrl(final String configUrl) {
        SharedPreferencesOperations sharedPrefs = new SharedPreferencesOperations(context);
        sharedPrefs.saveInSharedPreferences(SharedPreferencesKeys.CONFIG_URL, configUrl);
    }

    /**
     * The reply maps to a callback: null or empty gives onConnectionError, the exact text "404"
     * gives onConfigNotFound, and "503" gives onConnectionError. Any other text is passed to
     * Config.validateConfig, which picks onSuccess or onConfigNotFound; for example "404 " with a
     * trailing space is not equal to "404" and so goes to validateConfig.
     */
    private void validateLoadConfigurationOperation(final String response) {
        //jeśli nie ma odpowiedzi
        if (response == null || response.isEmpty()) {
            listener.onConnectionError();
            return;
        }

        if (response.equals(String.valueOf(404))) {
            listener.onConfigNotFound();
        } else if (response.equals(String.valueOf(503))) {
            listener.onConnectionError();
        } else {
            if (Config.getInstance().validateConfig(response)) {
                listener.onSuccess(response);
            } else {
                listener.onConfigNotFound();
            }
        }
    }

    /**
     * The string is stored first and then set on Config before init is called on it.
     */
    public void saveConfig(final String configStr) {
        //zapisanie konfiguracji
        putConfigStringToSharedPreferences(configStr);
        //konfigurację ustawiamy od razu w config
        Config.getInstance().setConfigDocument(configStr);
        Config.getInstance().init(context);
    }

    /**
     * Any exception is caught and logged, so a failed write does not stop saveConfig from setting
     * the configuration in memory.
     */
    public void putConfigStringToSharedPreferences(final String configStr) {
        try {
            //zapisanie do SharedPreferences
            SharedPreferencesOperations sharedPrefs = new SharedPreferencesOperations(context);
            sharedPrefs.saveInSharedPreferences(SharedPreferencesKeys.CONFIG_KEY, configStr);
        } catch (Exception ex) {
            Log.e(LoadActivity.class.getName(), "Problem z zapisem konfiguracji do SharedPreferences", ex);
        }
    }

    /**
     * Listener dla aktywności obsługującej
     */
    public interface Listener {
        void onConfigNotFound();
        void onConnectionError();
        void onSuccess(String result);
    }

    /**
     * The class is static, so it reaches its loader only through the explicit configLoader
     * reference. Both completion paths end in the same validation step.
     */
    static class FetchConfigAsync extends HttpAsyncRequest<String> {

        private final ConfigLoader configLoader;

        FetchConfigAsync(String configUrl, ConfigLoader configLoader) {
            super(configUrl);
            this.configLoader = configLoader;
        }

        @Override
        public void afterExecute(final String result) {
            configLoader.validateLoadConfigurationOperation(result);
        }

        @Override
        public void onError(final String result) {
            // The error text is discarded and null is passed, so every error ends in
            // onConnectionError.
            configLoader.validateLoadConfigurationOperation(null);
        }

        @Override
        protected String doInBackground(String... params) {
            // Raises the worker thread to audio priority before the inherited request runs.
            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_AUDIO);
            return super.doInBackground(params);
        }


    }
}
