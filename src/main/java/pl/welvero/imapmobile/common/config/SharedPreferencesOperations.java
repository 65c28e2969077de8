/*
 * Reads and writes strings and string sets in one private SharedPreferences file named after the
 * application package. The first instance constructed stores the package name in the static
 * mainKey, and every later instance reuses it, so all instances share one file. Writes go through
 * apply, which updates the in-memory values at once and writes to disk in the background without
 * reporting failure.
 */
package pl.welvero.imapmobile.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

public class SharedPreferencesOperations {

    /**
     * Klucz główny
     */

    private static String mainKey;


    public static String getMainKey() {
        return mainKey;
    }

    private static void setMainKey(final String mainKey) {
        SharedPreferencesOperations.mainKey = mainKey;
    }

    private Context context;

    public SharedPreferencesOperations(final Context context) {
        this.context = context;

        // mainKey is set only once per process; later contexts do not change it.
        if (getMainKey() == null) {
            Log.i("PACKAGE_NAME", context.getPackageName());
            setMainKey(context.getPackageName());
        }
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(getMainKey(), Context.MODE_PRIVATE);
    }

    public void saveInSharedPreferences(final String key, final String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores a set of strings under the key, replacing any earlier value for that key.
     */
    public void saveHashMapInSharedPreferences(final String key, final Set<String> value) {
        final SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(final String key) {
        // A missing key yields Collections.emptySet(), which is immutable, so callers must copy it
        // before adding to it.
        return getSharedPreferences().getStringSet(key, Collections.emptySet());
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public String getValueFromSharedPreferences(final String key, final String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }
}
