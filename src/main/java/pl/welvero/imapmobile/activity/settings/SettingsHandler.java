/*
 * Contract for one settings section. Returning true from processOnActivityResult stops later
 * handlers from receiving that result.
 */
package pl.welvero.imapmobile.activity.settings;

import android.content.Intent;

public interface SettingsHandler {

    boolean processOnActivityResult(int requestCode, int resultCode, Intent data);
    void initSettings();
    void saveSettings();
}
