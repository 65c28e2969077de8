package pl.welvero.imapmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.config.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19-J24: route tracking, saved point, user data, sharing, emergency SMS, navigation. */
@RunWith(RobolectricTestRunner.class)
public class UserDataJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppRunner runner;
    private MainActivity main;

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        // A phone with GPS and network location.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        runner = new AppRunner();
        main = (MainActivity) runner.launch(null);
    }

    // J19
    @Test
    public void recordRouteAndSaveItAsKml() {
        fix(52.2297, 21.0122);
        clickLeft("Record a route");
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith("ForegroundService"));
        fix(52.2300, 21.0130);
        fix(52.2310, 21.0140);
        fix(52.2320, 21.0150);
        assertEquals(View.VISIBLE, main.findViewById(R.id.message).getVisibility());
        assertTrue(hasGraphic(com.esri.arcgisruntime.geometry.Polyline.class));

        clickLeft("Zatrzymaj nagrywanie");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        saveKmlForm("Spacer", "Wokół parku");

        File kml = onlyFile(".LineString.kml");
        assertTrue(kml.getName().startsWith("Spacer."));
        String text = read(kml);
        assertTrue(text.contains("<name>Spacer</name>") && text.contains("<description>Wokół parku</description>"));
        assertTrue(text.contains("21.013,52.23") && text.contains("21.015,52.232"));
        assertTrue(text.contains(app.getString(R.string.startRoutePointLabel)) && text.contains(app.getString(R.string.endRoutePointLabel)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.message).getVisibility());
    }

    private void saveKmlForm(String name, String description) {
        View form = ((DialogFragment) main.getFragmentManager().findFragmentByTag("KmlDialog")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.kmlRouteName)).setText(name);
        ((EditText) form.findViewById(R.id.kmlRouteDescription)).setText(description);
        form.findViewById(R.id.saveKmlRoute).performClick();
        runner.settle();
    }

    private File onlyFile(String suffix) {
        File[] files = new File(Config.getInstance().getPathsListFolder()).listFiles((dir, name) -> name.endsWith(suffix));
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0];
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private boolean hasGraphic(Class<?> geometryType) {
        for (GraphicsOverlay overlay : ((MapView) main.findViewById(R.id.mvMap)).getGraphicsOverlays()) {
            for (Graphic graphic : overlay.getGraphics()) {
                if (geometryType.isInstance(graphic.getGeometry())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A GPS fix from the location shadow, a little later than the one before. */
    private void fix(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppRunner.sleep(600);
        runner.settle();
    }

    /** Taps the left panel's row with that label. */
    private void clickLeft(String label) {
        GridView grid = main.findViewById(R.id.lvLeftPanelOptions);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = grid.getChildAt(i) != null ? grid.getChildAt(i) : adapter.getView(i, null, grid);
            if (texts(row).contains(label)) {
                grid.performItemClick(row, i, adapter.getItemId(i));
                runner.settle();
                return;
            }
        }
        throw new AssertionError("no left panel row " + label);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
