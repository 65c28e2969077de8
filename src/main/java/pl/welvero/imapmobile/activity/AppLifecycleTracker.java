/*
 * Counts started activities across the whole app to detect moves between foreground and
 * background. On those edges it flips the application's background flag and starts or stops its
 * location service. It also remembers the activity most recently created, started or resumed,
 * until that activity is paused.
 */
package pl.welvero.imapmobile.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities now between onStart and onStop; the 0 to 1 and 1 to 0 transitions mark
     * the foreground and background edges.
     */
    private int numStarted = 0;
    private Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // Only a start from a zero count means the app came to the foreground; later starts just
        // increment.
        if (numStarted == 0) {
            pl.welvero.imapmobile.Application.getInstance().setInBackground(false);

            if (pl.welvero.imapmobile.Application.getInstance().getGpLocationService() != null) {
                pl.welvero.imapmobile.Application.getInstance().getGpLocationService().startLocationService();
            }
        }
        numStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause, so getCurrentActivity returns null between a pause and the next
        // create, start or resume.
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        numStarted--;
        // App is now in the background; the location service is stopped only if it exists and
        // isTracking is false, so active tracking keeps running.
        if (numStarted == 0) {
            pl.welvero.imapmobile.Application.getInstance().setInBackground(true);

            if (pl.welvero.imapmobile.Application.getInstance().getGpLocationService() != null && !pl.welvero.imapmobile.Application.getInstance().getGpLocationService().isTracking()) {
                pl.welvero.imapmobile.Application.getInstance().getGpLocationService().stopLocationService();
            }
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
