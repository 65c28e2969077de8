/*
 * Starts the launcher with AppRunner and checks whether it reaches MainActivity or stays on
 * LoadActivity with an error message. launchWithConfigUrl commits a config URL into the
 * package-named SharedPreferences before launch, so the launcher loads from that address. Failure
 * cases check the AppRunner.screen dump, which begins with the bracketed activity name, for the
 * expected string resource. The link test passes a query with point, title and detail and checks
 * the map centre, the bottom sheet and the callout graphic. Each test builds its own AppRunner.
 */
package pl.welvero.imapmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import pl.welvero.imapmobile.activity.LoadActivity;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.config.SharedPreferencesKeys;
import pl.welvero.imapmobile.common.map.GPCallout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher loads the config from the config server and opens the map screen, or says why not. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsConfigAndOpensMap() {
        // With no stored config URL, the launch is expected to end on MainActivity.
        Activity screen = new AppRunner().launch(null);
        assertEquals(MainActivity.class, screen.getClass());
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .getString(SharedPreferencesKeys.CONFIG_KEY, "");
        // The loaded config is cached under CONFIG_KEY and must hold a gpmaps element.
        assertTrue(stored.contains("<gpmaps>"));
    }

    @Test
    public void unavailableConfigServerShowsConnectionError() {
        // The path on AppRunner.PORT answers but gives no usable config.
        String screen = launchWithConfigUrl("http://localhost:" + AppRunner.PORT + "/config/unavailable");
        assertTrue(screen.startsWith("[LoadActivity]"));
        assertTrue(screen.contains(RuntimeEnvironment.getApplication().getString(R.string.connectionError)));
    }

    @Test
    public void unreachableConfigServerShowsConnectionError() {
        // Port 1 is used as an address where nothing answers the connection.
        String screen = launchWithConfigUrl("http://localhost:1/config/sample-config.xml");
        assertTrue(screen, screen.startsWith("[LoadActivity]")
                && screen.contains(RuntimeEnvironment.getApplication().getString(R.string.connectionError)));
    }

    @Test
    public void answerThatIsNoConfigShowsConfigNotFound() {
        String notFound = RuntimeEnvironment.getApplication().getString(R.string.configNotFound);
        String screen = launchWithConfigUrl("http://localhost:" + AppRunner.PORT + "/config/missing.xml");
        assertTrue(screen, screen.startsWith("[LoadActivity]") && screen.contains(notFound));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An HTML page from the same server is also refused as not being a config.
        screen = launchWithConfigUrl("http://localhost:" + AppRunner.PORT + "/files/about.html");
        assertTrue(screen, screen.startsWith("[LoadActivity]") && screen.contains(notFound));
    }

    @Test
    public void linkWithPointOpensMapWithPinAndTitle() {
        AppRunner runner = new AppRunner();
        // The query gives x, y and epsg for the point, then URL-encoded title and detail.
        MainActivity main = (MainActivity) runner.launch("imapmobile://map?p@x=637100;y=486200;epsg=2180&title=Meeting%20point&detail=By%20the%20fountain");
        runner.finishAnimations();

        String screen = AppRunner.screen(main);
        assertTrue(screen, screen.contains("Meeting point") && screen.contains("By the fountain"));
        // The bottom sheet must be open, not hidden, for a link with a title.
        assertTrue(main.getBottomSheetBehavior().getState() != BottomSheetBehavior.STATE_HIDDEN);
        Point centre = (Point) main.getMap().getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry();
        assertEquals(637100, centre.getX(), 0.5);
        assertEquals(486200, centre.getY(), 0.5);
        // The first graphic in the layer is the pin, marked with the callout attribute.
        Graphic pin = main.getGPMap().getGraphicsLayer().getGraphics().get(0);
        assertEquals(Boolean.TRUE, pin.getAttributes().get(GPCallout.IS_CALLOUT_ATTRIBUTE_KEY));
        assertEquals(637100, ((Point) pin.getGeometry()).getX(), 0.5);
    }

    /**
     * Each call gets a fresh AppRunner.
     */
    private String launchWithConfigUrl(String url) {
        AppRunner runner = new AppRunner();
        // commit() writes synchronously, so the URL is stored before the launcher reads it.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(SharedPreferencesKeys.CONFIG_URL, url).commit();
        return AppRunner.screen(runner.launch(null));
    }
}
