/*
 * Settings screen that delegates all work to handlers. The handlers are built in onCreate after
 * setContentView, because they look up their views in that layout. Every resume calls initSettings
 * on each handler and every pause calls saveSettings on each. An activity result goes to the
 * handlers in list order until one of them returns true.
 */
package pl.welvero.imapmobile.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.GPActivity;
import pl.welvero.imapmobile.common.config.SettingsInterface;

public class SettingsActivity extends GPActivity implements SettingsInterface {

    private List<SettingsHandler> handlers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        handlers = SettingsUtil.getInstance().getHandlers(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SettingsHandler handler : handlers) {
            if (handler.processOnActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        for (SettingsHandler handler : handlers) {
            handler.initSettings();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        for (SettingsHandler handler : handlers) {
            handler.saveSettings();
        }
        super.onPause();
    }

}
