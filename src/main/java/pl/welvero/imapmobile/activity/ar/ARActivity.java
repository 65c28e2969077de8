package pl.welvero.imapmobile.activity.ar;

import android.os.Bundle;
import android.view.Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.GPActivity;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.event.LayerListRequest;

/**
 * Activity obsługująca funkcjonalność Augmented Reality.
 * Wyświetla obraz z aparatu wraz z nakładkami reprezentującymi obiekty
 * z warstw mapy w zależności od kierunku, w którym jest skierowane urządzenie.
 *
 * Komponenty wykorzystywane:
 * - ARCameraSurfaceView - wyświetla obraz z aparatu
 * - ARSurfaceView - nakłada informacje na obraz z aparatu
 * - ARHandler - logika AR i zarządzanie obiektami
 */
public class ARActivity extends GPActivity {

    private ARHandler mARHandler;

    // Klucze Intent Bundle
    /** Klucz Intent dla parametru X lokalizacji użytkownika */
    public static final String INTENT_AR_USER_LOCATION_X = "positionX";
    /** Klucz Intent dla parametru Y lokalizacji użytkownika */
    public static final String INTENT_AR_USER_LOCATION_Y = "positionY";
    /** Klucz Intent dla listy serwisów mapowych */
    public static final String INTENT_AR_INCLUDES = "includes";
    /** Klucz Intent dla listy serwisów mapowych */
    public static final String INTENT_AR_EXCLUDES = "excludes";

    /**
     * Reads the filter lists and the user position from the intent extras, then hands one shared
     * ARHandler to both surface views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);

        ARCameraSurfaceView cameraSurfaceView = (ARCameraSurfaceView) findViewById(R.id.ar_camera_surfaceview);
        ARSurfaceView overlaySurfaceView = (ARSurfaceView) findViewById(R.id.ar_surfaceview);
        // The lists stay empty rather than null when the extras are absent or empty, so the
        // handler always receives a list.
        List<String> excludes = new ArrayList<String>();
        List<String> includes = new ArrayList<String>();

        // The position stays 0,0 unless both coordinate keys are present; one key alone is
        // ignored.
        double x = 0, y = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(INTENT_AR_EXCLUDES)) {
                // Entries are not trimmed: "a, b" gives "a" and " b". The split drops trailing
                // empty entries, so "a,b," gives two entries.
                String excludesString = bundle.getString(INTENT_AR_EXCLUDES);
                if (excludesString != null && !excludesString.isEmpty()) {
                    // Parsowanie list excludes z formatu CSV
                    Collections.addAll(excludes, excludesString.split(","));
                }
            }
            if (bundle.containsKey(INTENT_AR_INCLUDES)) {
                String includesString = bundle.getString(INTENT_AR_INCLUDES);
                if (includesString != null && !includesString.isEmpty()) {
                    // Parsowanie list includes z formatu CSV
                    Collections.addAll(includes, includesString.split(","));
                }
            }
            if (bundle.containsKey(INTENT_AR_USER_LOCATION_X) && bundle.containsKey(INTENT_AR_USER_LOCATION_Y)) {
                x = bundle.getDouble(INTENT_AR_USER_LOCATION_X);
                y = bundle.getDouble(INTENT_AR_USER_LOCATION_Y);
            }
        }
        // The handler must be fully configured before setARHandler. ARSurfaceView registers itself
        // as a view-change listener there.
        this.mARHandler = new ARHandler(this);
        this.mARHandler.setIncludes(includes);
        this.mARHandler.setExcludes(excludes);
        this.mARHandler.setPosition(x, y);
        cameraSurfaceView.setARHandler(this.mARHandler);
        overlaySurfaceView.setARHandler(this.mARHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * The handler joins the bus before LayerListRequest is posted. Sensors start and a camera is
     * opened on every resume; initCamera releases any earlier instance first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GPEventBus.getInstance().register(this.mARHandler);
        this.mARHandler.registerSensorListener();
        this.mARHandler.initCamera();
        GPEventBus.getInstance().post(new LayerListRequest());
    }

    /**
     * Bus events, the camera and sensor updates are all cut off while the activity is paused, in
     * the same order they were started in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GPEventBus.getInstance().unregister(this.mARHandler);
        this.mARHandler.releaseCamera();
        this.mARHandler.unregisterSensorListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
