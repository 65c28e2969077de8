/*
 * Guides the user toward a target point. It puts a red marker on the map, shows a panel with an
 * arrow rotated toward the target and the remaining distance, and ends with a dialog once the user
 * is within a set radius. The constructor registers the object as the activity's permission
 * handler. runNavigation then secures location services, permission and a first fix before calling
 * start. Each update call posts one navigate pass onto m_handler, so update only makes sense
 * between start, which creates that task, and closeNavigation, which drops the handler and clears
 * the target.
 */
package pl.welvero.imapmobile.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.Permissions;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.map.IGPMapView;
import pl.welvero.imapmobile.common.map.LocationServiceOperations;
import pl.welvero.imapmobile.common.utils.LocationUtils;
import pl.welvero.imapmobile.common.utils.MeasureUnitsParser;
import pl.welvero.imapmobile.dialog.NavigateFinishDialog;
import pl.welvero.imapmobile.model.data.GPWidget;

public class Navigate implements Permissions.Handler {

    private Activity context;
    private IGPMapView mapOperations;
    private float currentStartAnimationAngle = 0;
    private LocationServiceOperations locationOperations;
    private Point navigatePoint;
	private Handler m_handler;
	private Runnable m_handlerTask;
    private ImageView ivNavigate;
	private TextView tvNavigateDistance;
    private RelativeLayout llNavigate;
	/**
	 * Cached arrival radius in map units; zero means it has not been read yet (see
	 * getFinalDistance).
	 */
	private int finalNavigateDistance;

	private final Permissions permissions;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Context context) {
        // A grant goes straight to start after 50 ms, not through runNavigation, so there is no
        // wait for a fix; navigate simply skips passes until a position exists.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Handler().postDelayed(() -> start(), 50);
        } else {
            Toast.makeText(this.context, "Rozpoczęcie nawigacji bez dostępu do GPS jest niemożliwe",
                    Toast.LENGTH_LONG).show();
        }
    }

    public static final int NAVIGATE_PERMISSION_CODE = 77;

    /**
     * Main-looper handler used only for the first-fix retries in runNavigation, so start can
     * cancel them all at once.
     */
    Handler delayedNavigation = new Handler(Looper.getMainLooper());
    /**
     * Counts those retries. It is never reset, so once it reaches 10, later calls on this instance
     * start without waiting.
     */
    int attempt;

    public Navigate(
            Activity context, LocationServiceOperations locationOperations,
            IGPMapView mapOperations, Point navigatePoint) {
        this.context = context;
        this.mapOperations = mapOperations;
        this.locationOperations = locationOperations;
        this.navigatePoint = navigatePoint;
        m_handler = new Handler();
        attempt = 0;
        permissions = new Permissions(context);
        MainActivity.instance().setPermissionHandler(this);
        initWidgets();
    }

    private void initWidgets() {
        ivNavigate = (ImageView) context.findViewById(R.id.ivNavigate);
        ImageButton ibEndNavigate = (ImageButton) context.findViewById(R.id.ibEndNavigate);
        ibEndNavigate.setOnClickListener(e -> {
            closeNavigation();
        });
		tvNavigateDistance = (TextView) context.findViewById(R.id.tvNavigateDistance);
        llNavigate = (RelativeLayout) context.findViewById(R.id.llNavigateToolbar);
        setNavigatePanelLayoutParams();
    }

    private void setNavigatePanelLayoutParams() {
        int actionBarSize = getActionBarSize();
        int floatingToolbarMargin = (int) context.getResources().getDimension(R.dimen.floatingToolbarMargin);
        // The cast requires the panel's parent to be a CoordinatorLayout. The top margin clears
        // the action bar plus twice the floating toolbar margin, e.g. 168 px + 2 × 24 px = 216 px.
        CoordinatorLayout.LayoutParams navigatePanelParams = (androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) llNavigate.getLayoutParams();
        navigatePanelParams.setMargins(navigatePanelParams.leftMargin, actionBarSize + (floatingToolbarMargin * 2),
                navigatePanelParams.rightMargin, navigatePanelParams.bottomMargin);
        llNavigate.setLayoutParams(navigatePanelParams);
    }

    private int getActionBarSize() {
        TypedArray tv = context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        // Falls back to 0 when the theme defines no action bar size; the TypedArray is recycled
        // afterwards, as the framework requires.
        int actionBarSize = (int) tv.getDimension(0, 0);
        tv.recycle();
        return actionBarSize;
    }

    public void runNavigation() {

        boolean gpsEnabled = LocationUtils.isLocationEnabled(context);
        if (!gpsEnabled) {
            // Location services are off: a one-shot resume hook checks again when the activity
            // resumes and reruns this method only if they have been turned on.
            MainActivity.instance().runOnceOnResume = new Thread(() -> {
                context.runOnUiThread(() -> {
                    boolean isLocalisationEnabled = LocationUtils.isLocationEnabled(context);
                    if (isLocalisationEnabled) {
                        runNavigation();
                    }
                });
            });
            LocationUtils.askForGps(MainActivity.instance());
        } else if (!permissions.isGpsPermissionGranted()) {
            MainActivity.instance().runOnceOnResume = new Thread(() -> {
                context.runOnUiThread(() -> {
                    boolean isLocationPermissionEnable = permissions.isGpsPermissionGranted();
                    if (isLocationPermissionEnable) {
                        runNavigation();
                    }
                });
            });
            permissions.checkGpsPermissions(NAVIGATE_PERMISSION_CODE);
        } else {
            // Wait for a first position fix, retrying with a growing delay
            if (locationOperations.getUserPositionInCurrentSpatialReference() == null && attempt < 10) {
                // Delays grow as 100, 200 … 1000 ms, about 5.5 s in total; after the tenth retry
                // start runs even without a fix.
                delayedNavigation.postDelayed(this::runNavigation, ++attempt * 100);
            } else {
                start();
            }
        }
    }

    private void start() {
        // Drops pending retries so a late retry cannot call start a second time. initHandlerTask
        // must run before update, which posts the task it creates.
        delayedNavigation.removeCallbacksAndMessages(null);
        addNavigatePointGraphic();
        showNavigateViews();
        initHandlerTask();
        update();
    }


    private void navigate() {

        // Without a position fix there is neither a distance nor a bearing to show yet.
        if (locationOperations.getUserPositionInCurrentSpatialReference() == null) {
            return;
        }
        // Arrival is only checked while the arrow is visible, that is after start and before
        // closeNavigation hides it.
        if (ivNavigate.getVisibility() != View.GONE && checkIfNavigationReachedDestination()) {
            showNavigationFinished();
        } else {
            rotate();
        }
    }

    private void rotate() {
        float rotateAngle = calculateRotationAngle();
        RotateAnimation rotate = createRotateAnimation(rotateAngle);
        ivNavigate.startAnimation(rotate);
		tvNavigateDistance.setText(getNavigateDistanceAsString());
        // The end angle becomes the start of the next animation, so the arrow turns on from where
        // it stopped instead of snapping back to 0.
        currentStartAnimationAngle = rotateAngle;
    }

    private void showNavigateViews() {

        llNavigate.setVisibility(View.VISIBLE);
        ivNavigate.setVisibility(View.VISIBLE);
		tvNavigateDistance.setVisibility(View.VISIBLE);
    }

    /**
     * Uses raw X and Y, so both points must share a spatial reference. getNavigateDistance
     * reprojects navigatePoint into the map's reference and stores it, and in navigate it runs
     * first. atan2(dx, dy) of user minus target is measured clockwise from grid north, and adding
     * 180 turns it to face the target: a target due north gives atan2(0, negative) = 180, plus 180
     * = 360; a target due east gives -90 + 180 = 90.
     */
    private float calculateRotationAngle() {
        Point userPositionInCurrentSpatialReference = locationOperations.getUserPositionInCurrentSpatialReference();
        double deltaY = userPositionInCurrentSpatialReference.getY() - navigatePoint.getY();
        double rad = Math.atan2(userPositionInCurrentSpatialReference.getX() - navigatePoint.getX(), deltaY);
        return (float) Math.toDegrees(rad) + 180;
    }

    private void addNavigatePointGraphic() {
        Graphic pinpoint = new Graphic(navigatePoint, new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.RED, 20f));
        mapOperations.addGraphic(pinpoint);
    }

    @NonNull
    private RotateAnimation createRotateAnimation(float actualAngle) {
        RotateAnimation rotate = new RotateAnimation(
                currentStartAnimationAngle, actualAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Pivots on the view's centre over two seconds; fill-after keeps the final rotation
        // instead of reverting when the animation ends.
        rotate.setDuration(2000);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        return rotate;
    }

    private String getNavigateDistanceAsString() {
        double distanceToNavigatePoint = getNavigateDistance();
        return context.getString(R.string.distance)+": " + MeasureUnitsParser.getInstance().parseLengthUnits(
                distanceToNavigatePoint, mapOperations.getSpatialReference().getUnit());
    }


    private double getNavigateDistance() {
        Point userPointInCurrentSpatialReference = locationOperations.getUserPositionInCurrentSpatialReference();
		if (userPointInCurrentSpatialReference == null || navigatePoint == null) {
			return 0;
		}
        Point currentUserPoint = (Point) GeometryEngine.project(userPointInCurrentSpatialReference, mapOperations.getSpatialReference());
		// The projected target is stored back, so later passes and calculateRotationAngle work in
		// the map's spatial reference.
		navigatePoint = (Point) GeometryEngine.project(navigatePoint, mapOperations.getSpatialReference());
		return GeometryEngine.distanceBetween(navigatePoint, currentUserPoint);
    }

    private boolean checkIfNavigationReachedDestination() {
        double distanceToNavigatePoint = getNavigateDistance();
        int finalDistance = getFinalDistance();
        return distanceToNavigatePoint <= finalDistance;
    }

    public boolean isFinished() {
        // navigatePoint becomes null only in closeNavigation, so this is true once the user ends
        // navigation or arrival closes it.
        return (navigatePoint == null);
    }

    private void showNavigationFinished() {
        try {
            // closeNavigation is inside the try, so if showing the dialog throws, the error is
            // logged and navigation stays open.
            new NavigateFinishDialog().show(context.getFragmentManager(), "Navigation_finished");
            closeNavigation();
        } catch (Exception e) {
            Log.e(MainActivity.class.getName(), "Problem z wyswietleniem zakonczenia dzialania nawigacji", e);
        }
    }

	private int getFinalDistance() {
		// Read lazily and cached. The radius starts at 5 and is replaced by the wgNavigate
		// widget's finalDistance parameter when present, e.g. "12" gives 12, while a non-integer
		// is logged and leaves 5. A configured value of 0 or less is read again on every call.
		if (finalNavigateDistance <= 0) {
			finalNavigateDistance = 5;
			GPWidget widget = Config.getInstance().getGPWidget("wgNavigate");
			if (widget != null && widget.getParams().containsParam("finalDistance")) {
				try {
					finalNavigateDistance = Integer.parseInt(widget.getParams().getParamValue("finalDistance"));
				} catch (Exception e) {
					Log.e(MainActivity.class.getName(), "Brak parametru finalDistance lub jest niepoprawny", e);
				}
			}
		}

		return finalNavigateDistance;
	}

	public void update() {
		m_handler.post(m_handlerTask);
	}

	private void initHandlerTask() {
		m_handlerTask = () -> navigate();
	}

	public void closeNavigation() {
		mapOperations.clearGraphics();
		llNavigate.setVisibility(View.GONE);
		ivNavigate.setVisibility(View.GONE);
		tvNavigateDistance.setVisibility(View.GONE);
		// Removes queued passes before the handler is released; the angle and radius are reset so
		// a new start begins from scratch.
		m_handler.removeCallbacks(m_handlerTask);
		m_handler = null;
        currentStartAnimationAngle = 0;
        finalNavigateDistance = 0;
        navigatePoint = null;
	}
}
