package pl.welvero.imapmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.activity.LoadActivity;
import pl.welvero.imapmobile.common.config.SharedPreferencesKeys;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the program under Robolectric: starts the stand-in servers, the launcher
 * activity in the real Application, and each activity that the program itself starts.
 */
public class AppRunner {

    public final List<Activity> activities = new ArrayList<>();

    /** The screens of every runner in this sandbox, which the host ends before the next run starts. */
    private static final List<ActivityController<? extends Activity>> CONTROLLERS = new ArrayList<>();

    /** The stand-in servers' port: -Dstubserver.port, else the one res/xml/gpconfig.xml names. */
    public static final int PORT = Integer.getInteger("stubserver.port", 18080);

    public AppRunner() {
        for (int i = CONTROLLERS.size() - 1; i >= 0; i--) {
            try {
                CONTROLLERS.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // A screen that its test already ended.
            }
        }
        CONTROLLERS.clear();
        StubServer.start(PORT);
        if (PORT != 18080) {
            RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0).edit()
                    .putString(SharedPreferencesKeys.CONFIG_URL, "http://localhost:" + PORT + "/config/sample-config.xml").commit();
        }
    }

    /** Starts the launcher with an optional link and follows the program until the screen settles. */
    public Activity launch(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(link));
        }
        activities.add(track(Robolectric.buildActivity(LoadActivity.class, intent)).setup().get());
        return settle();
    }

    /** Runs the main looper until no work arrives, starting each activity the program asks for. */
    public Activity settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 15000;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || backgroundWorkInFlight();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            sleep(20);
        }
        return current();
    }

    /**
     * True while a background thread of the program works (the SDK stand-in's tasks, AsyncTask,
     * Volley) or waits for an HTTP answer (Volley, Apache, the SDK stand-in).
     */
    private static boolean backgroundWorkInFlight() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String threadName = thread.getKey().getName();
            if (thread.getKey().getState() == Thread.State.RUNNABLE && (threadName.startsWith("arcgis-standin")
                    || threadName.startsWith("AsyncTask") || threadName.startsWith("Volley"))) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("sun.net.www.protocol.http.HttpURLConnection") || name.startsWith("org.apache.http.impl.client")
                        || name.startsWith("okhttp3.internal")) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activities.add(track(Robolectric.buildActivity(type, intent)).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current();
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        CONTROLLERS.add(controller);
        return controller;
    }

    public Activity current() {
        return activities.get(activities.size() - 1);
    }

    /** The texts the user sees: the activity's visible views, then each dialog that is showing. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("[dialog]\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0) {
            out.append("  ").append(((TextView) view).getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Presses the map at a point in EPSG:2180 long enough for a long press, then lets go. */
    public static void longPress(MapView map, double x, double y) {
        android.graphics.Point p = map.locationToScreen(new Point(x, y, SpatialReference.create(2180)));
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets the screen's animations run to their end (a drawer sliding open, a pin dropping): the
     * host draws no frames under Robolectric and its clock stands still, so here the window is
     * drawn frame by frame while the clock moves on by a frame's time.
     */
    public Activity finishAnimations() {
        View decor = current().getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            decor.draw(new android.graphics.Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        return settle();
    }
}
