package pl.welvero.imapmobile.activity.ar;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.FeatureLayer;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.event.LayerListChanged;
import pl.welvero.imapmobile.common.layers.LayerWrapper;
import pl.welvero.imapmobile.common.utils.GPCalloutSupport;
import pl.welvero.imapmobile.model.data.MapService;

/**
 * Główna klasa obsługująca logikę Augmented Reality.
 * Zarządza kamerą, czujnikami (akcelerometr, magnetometr), obliczeniami kierunku
 * oraz obiektami widocznymi na ekranie.
 *
 * Implementuje SensorEventListener dla obsługi czujników urządzenia.
 */
public class ARHandler implements SensorEventListener {
    private static final String TAG = "ARHandler";

    // Listy filtrowania
    private List<String> includes = new ArrayList<>();
    private List<String> excludes = new ArrayList<>();

    // Stan inicjalizacji
    private boolean initialized = false;
    private Camera camera = null;

    // Parametry kamery i czujników
    private float fov = 0;                    // Field of View (pole widzenia)
    /**
     * Tolerance in pixels. An object counts as centered only when its X lies less than 40 px from
     * the middle of the screen.
     */
    private float ALLOWED_DISTANCE = 40;      // Tolerancja centrowania
    private float mGravity[];                 // Dane z akcelerometru
    private float mGeomagnetic[];             // Dane z magnetometru
    private final SensorManager mSensorManager;
    private double posX, posY;                // Pozycja użytkownika
    private float toDeg;                      // Kąt końcowy widoku
    private float fromDeg;                    // Kąt początkowy widoku


    private ARObject centeredObject = null;
    private float rotation = 0;
    private List<ARLayer> layers;
    private List<ARObject> objectsInView;
    private GPCalloutSupport calloutSupport;
    private final ARActivity arActivity;
    private List<CameraViewChangeListener> viewChangeListeners;

    public ARHandler(ARActivity activity) {
        this.arActivity = activity;
        this.viewChangeListeners = new ArrayList<CameraViewChangeListener>();
        this.layers = new ArrayList<ARLayer>();
        // CopyOnWriteArrayList lets drawing iterate over this list while sensor updates clear and
        // refill it.
        this.objectsInView = new CopyOnWriteArrayList<ARObject>();

        this.calloutSupport = GPCalloutSupport.getInstance();

        this.mSensorManager = (SensorManager) this.arActivity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Ustawia listę serwisów do dołączenia.
     *
     * @param includes lista identyfikatorów serwisów
     */
    public void setIncludes(List<String> includes) {
        this.includes = includes;
    }

    /**
     * Ustawia listę serwisów do wykluczenia.
     *
     * @param excludes lista identyfikatorów serwisów
     */
    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }

    /**
     * Odpowiedź na LayerListRequest: warstwy AR powstają z warstw obiektowych mapy, z serwisów
     * z listy includes (pusta - wszystkie) i spoza listy excludes.
     */
    @Subscribe
    public void onEvent(LayerListChanged layerListChanged) {
        List<ARLayer> arLayers = new ArrayList<ARLayer>();
        synchronized (layerListChanged.getLayerWrappers()) {
            for (LayerWrapper layerWrapper : layerListChanged.getLayerWrappers().values()) {
                String mapId = layerWrapper.getMapService().getMapId();
                if (layerWrapper.getLayer() instanceof FeatureLayer && (this.includes.isEmpty() || this.includes.contains(mapId)) && !this.excludes.contains(mapId)) {
                    ARLayer arLayer = new ARLayer(layerWrapper);
                    arLayer.loadObjects();
                    arLayers.add(arLayer);
                }
            }
        }
        this.layers = arLayers;
    }

    /**
     * Inicjalizuje sprzętową kamerę urządzenia.
     * Zwalnia poprzednią instancję kamery jeśli istnieje.
     */
    public void initCamera() {
        // An old instance is released first, so repeated resumes do not hold two cameras. If
        // Camera.open fails, camera stays null, and the views check for that.
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
        try {
            this.camera = Camera.open();
        } catch (Exception e) {
            // brak dostępnej kamery - podgląd nie zostanie uruchomiony
        }
    }

    /**
     * Zwalnia zasoby kamery.
     * Wywoływane przy pause aktywności.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
        }
    }

    /**
     * Zwraca instancję kamery.
     *
     * @return obiekt Camera lub null
     */
    public Camera getCamera() {
        return this.camera;
    }

    /**
     * Rejestruje nasłuchiwanie czujników: akcelerometr i magnetometr.
     */
    public void registerSensorListener() {
        // Register to listen for accelerometer and magnetic sensor data events
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Wyrejestrowuje nasłuchiwanie czujników.
     */
    public void unregisterSensorListener() {
        // Remove added listeners when app gets paused
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor((Sensor.TYPE_MAGNETIC_FIELD)));
    }

    /**
     * Zwraca pole widzenia kamery (FOV).
     * Wykorzystywane do mapowania kąta na pozycję X.
     *
     * @return pole widzenia w stopniach
     */
    private float getCameraFOV() {
        // tzw. FOV - field of view
        // Mapuje zmianę kąta azymutalnego na pozycję w PX
        if (this.fov == 0 && this.camera != null) {
            // The angle is read once and cached. While no camera is open, fov stays 0 and the read
            // is retried on every call.
            Camera.Parameters parms = this.camera.getParameters();
            this.fov = parms.getHorizontalViewAngle();
        }
        return this.fov;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // unused
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // The last reading of each sensor is kept. Nothing is computed until both the
        // accelerometer and the magnetometer have reported at least once.
        float matrixR[] = new float[9];

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }
        if (mGravity != null && mGeomagnetic != null) {
            float[] matrixIdentity = new float[9];
            if (SensorManager.getRotationMatrix(matrixR, matrixIdentity, mGravity, mGeomagnetic)) {
                float[] mOrientation = new float[3];
                SensorManager.getOrientation(matrixR, mOrientation);
                // changes in orientation
                float azimut = mOrientation[0];
                // Converts radians to degrees with the sign flipped; 6.28318 is 2π. Example: an
                // azimuth of 1.5708 rad gives -90.
                float newRotation = -azimut * 360 / 6.28318f;

                // A rotation of 0 is treated as "no previous heading", so the first reading is
                // taken without smoothing.
                if (this.rotation != 0) {
                    // wygładzanie niewielkich zmian kierunku
                    float diff = this.rotation - newRotation;
                    // diff ends up in [-180, 180]. A difference under 50° moves only |diff|/500 of
                    // the way. Example: diff 20 gives factor 0.04, a 0.8° step. Example: rotation
                    // 10, new 20 gives diff -10, factor 0.02, giving 10 + 0.2 = 10.2.
                    diff = fixAngleRange(diff);
                    float factor = 1;
                    if (Math.abs(diff) < 50) {
                        factor = Math.abs(diff) / 50 / 10;
                    }
                    newRotation = this.rotation - (diff * factor);
                    newRotation = fixAngleRange(newRotation);
                }
                // The visible range is the heading ± half the FOV, each end wrapped separately.
                // Example: heading 170 with FOV 60 gives from 140 and to -160, so from can exceed
                // to.
                float fovDegree = getCameraFOV() / 2;
                this.rotation = newRotation;
                this.fromDeg = this.rotation - fovDegree;
                this.fromDeg = fixAngleRange(this.fromDeg);
                this.toDeg = this.rotation + fovDegree;
                this.toDeg = fixAngleRange(this.toDeg);
                updateObjectsInView();
            }
        }
    }

    /**
     * Aktualizuje listę obiektów widocznych na ekranie.
     * Pobiera obiekty z warstw AR znajdujących się w zakresie kątowym.
     * Powiadamia listenery o zmianie widoku.
     */
    private void updateObjectsInView() {
        // The list is rebuilt on every sensor update, and the listeners are notified only after it
        // is complete.
        this.objectsInView.clear();
        for (ARLayer arLayer : this.layers) {
            for (ARObject arObject : arLayer.getObjects(fromDeg, toDeg, this.posX, this.posY)) {
                this.objectsInView.add(arObject);
            }
        }
        for (CameraViewChangeListener listener : this.viewChangeListeners) {
            listener.onViewChanged();
        }
    }

    /**
     * Zwraca listę obiektów widocznych na ekranie.
     *
     * @return lista obiektów
     */
    public List<ARObject> getObjectsInView() {
        return this.objectsInView;
    }

    /**
     * Ustawia pozycję użytkownika do obliczeń kąta i odległości.
     *
     * @param x pozycja X (easting)
     * @param y pozycja Y (northing)
     */
    public void setPosition(double x, double y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Oblicza pozycję X obiektu na ekranie.
     * Kąt obiektu względem początku widoku jest przeliczany na piksele na podstawie FOV.
     *
     * @param arObject obiekt AR
     * @param width szerokość ekranu
     * @return pozycja X na ekranie
     */
    public float getObjectPositionX(ARObject arObject, int width) {
        // Example: object at 30°, fromDeg 0, FOV 60, width 1080 gives 30 × 18 = 540, so X = 1080 -
        // 540 = 540, the centre. A larger angle offset lands further left. Values outside [0,
        // width] are skipped by ARSurfaceView.
        float position = arObject.getDegPosition(this.posX, this.posY) - this.fromDeg;
        if (position < 0)
            position += 360;
        position = position * (width / getCameraFOV());
        position = width - position;
        return position;
    }

    /**
     * Rejestruje listener dla zmian widoku kamery.
     *
     * @param listener listener zmian widoku
     */
    public void registerViewChangeListener(CameraViewChangeListener listener) {
        this.viewChangeListeners.add(listener);
    }

    /**
     * Formatuje i zwraca odległość obiektu jako String.
     *
     * @param arObject obiekt AR
     * @return odległość z jednostką (np. "150 m", "3 km") lub null
     */
    public String getObjectDistance(ARObject arObject) {
        String value = null;
        String units = "m";
        if (arObject != null) {
            float distance = arObject.getDistance(this.posX, this.posY);
            // Values above 3000 are shown in km and truncated, never rounded: 3500 gives "3 km",
            // 2999.9 gives "2999 m".
            if (distance > 3000) {
                distance = (float) (distance / 1000.0);
                units = "km";
            }
            value = Integer.toString((int) distance) + " " + units;
        }
        return value;
    }

    /**
     * Oblicza najbliższy obiekt do centrum ekranu.
     * Używane do: podświetlenia obiektu, wyświetlenia informacji o obiekcie.
     *
     * @param arObject obiekt do sprawdzenia
     * @param width szerokość ekranu
     * @return true jeśli obiekt jest najbliżej centrum
     */
    public boolean isCentered(ARObject arObject, int width) {
        // Scans every visible object on each call and picks the one nearest the middle, within
        // ALLOWED_DISTANCE. As a side effect it updates the callout panel. Matching is by getId,
        // the graphic z-index.
        float minDistance = width;
        ARObject centeredObject = null;
        for (ARObject compareObject : getObjectsInView()) {
            // check all object, if this is near center
            float distance = Math.abs(this.getObjectPositionX(compareObject, width) - width / 2);
            // minDistance starts at width, so an object more than one screen width from the middle
            // is never chosen.
            if (distance < minDistance) {
                minDistance = distance;
                if (minDistance < ALLOWED_DISTANCE) {
                    centeredObject = compareObject;
                }
            }
        }
        this.updateObjectInfo(centeredObject);
        if (centeredObject != null && centeredObject.getId() == arObject.getId()) {
            return true;
        }
        return false;
    }

    /**
     * Aktualizuje panel z informacjami o wyśrodkowanym obiekcie.
     *
     * @param arObject obiekt do wyświetlenia info lub null
     */
    private void updateObjectInfo(ARObject arObject) {
        View wrapper = arActivity.findViewById(R.id.ar_callout_wrapper);

        // The callout is rebuilt only when the centered object's id changes; null hides the panel.
        // The wrapper view must exist in the activity layout.
        if (arObject != null && (this.centeredObject == null || this.centeredObject.getId() != arObject.getId())) {
            this.centeredObject = arObject;
            Log.d(TAG, "Update callout");
            wrapper.setVisibility(View.VISIBLE);

            String distance = this.getObjectDistance(arObject);
            TextView textView = (TextView) arActivity.findViewById(R.id.ar_centered_distance);
            if (textView != null) {
                textView.setText(distance);
            }
            MapService mapService = arObject.getLayerWrapper().getMapService();
            ViewGroup layout = (ViewGroup) arActivity.findViewById(R.id.ar_callout);
            Map<String, Object> attributes = arObject.getAttributes();
            Point position = arObject.getObjectPosition();
            String itemTitle = calloutSupport.getTitle(mapService, attributes);
            String itemDescription = calloutSupport.getDescription(mapService, attributes);
            View.OnClickListener clickListener = GPCalloutSupport.getInstance().getClickListener(arActivity, position, itemTitle, attributes);
            String imgUrl = calloutSupport.getImageUrl(mapService, attributes);
            String imageActionId = calloutSupport.getImageActionId(mapService, attributes);
            View.OnClickListener imageListener = GPCalloutSupport.getInstance().getImageClickListener(arActivity, position, itemTitle, imageActionId, attributes);
            if (imgUrl != null && !imgUrl.isEmpty()) {
                calloutSupport.loadImageAndPopulateCallout(position, arActivity, layout, itemTitle, itemTitle, itemDescription, clickListener, imgUrl, imageActionId, imageListener);
            } else {
                calloutSupport.populateCallout(position, arActivity, layout, itemTitle, itemTitle, itemDescription, clickListener, null, imageActionId, imageListener);
            }
        } else if (arObject == null) {
            this.centeredObject = null;
            wrapper.setVisibility(View.GONE);
        }
    }

    public String getDebugViewString() {
        return this.fromDeg + ", " + this.toDeg + " (" + this.rotation + ") " + this.objectsInView.size();
    }

    /**
     * Wraps only once, so the input must lie within (-540, 540). Example: 200 gives -160.
     */
    private float fixAngleRange(float angle) {
        if (angle > 180) {
            angle = angle - 360;
        } else if (angle < -180) {
            angle = angle + 360;
        }
        return angle;
    }

    public String getObjectDescription(ARObject arObject) {
        return null;
    }

    public String getObjectName(ARObject arObject) {
        return null;
    }
}
