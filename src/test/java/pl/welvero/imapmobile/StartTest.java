package pl.welvero.imapmobile;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.welvero.imapmobile.activity.LoadActivity;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.config.SharedPreferencesKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J01: the launcher loads the config from the config server and opens the map screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsConfigAndOpensMap() {
        Activity screen = new AppRunner().launch(null);
        assertEquals(MainActivity.class, screen.getClass());
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .getString(SharedPreferencesKeys.CONFIG_KEY, "");
        assertTrue(stored.contains("<gpmaps>"));
    }

    @Test
    public void unavailableConfigServerShowsConnectionError() {
        String screen = launchWithConfigUrl("http://localhost:" + AppRunner.PORT + "/config/unavailable");
        assertTrue(screen.startsWith("[LoadActivity]"));
        assertTrue(screen.contains(RuntimeEnvironment.getApplication().getString(R.string.connectionError)));
    }

    private String launchWithConfigUrl(String url) {
        AppRunner runner = new AppRunner();
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(SharedPreferencesKeys.CONFIG_URL, url).commit();
        return AppRunner.screen(runner.launch(null));
    }
}
