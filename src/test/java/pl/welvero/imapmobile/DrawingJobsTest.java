package pl.welvero.imapmobile;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import com.esri.arcgisruntime.mapping.view.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import pl.welvero.imapmobile.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 measure, J17 report a geometry error, J18 pick a geometry before a wizard. */
@RunWith(RobolectricTestRunner.class)
public class DrawingJobsTest {

    private AppRunner runner;
    private MainActivity main;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        runner = new AppRunner();
        main = (MainActivity) runner.launch(null);
    }

    @Test
    public void measureDrawsLineAndPolygonThenCloses() {
        MapView map = main.findViewById(R.id.mvMap);
        ((ViewGroup) main.findViewById(R.id.mapToolbar)).getChildAt(0).performClick();
        runner.settle();
        Toolbar tools = main.findViewById(R.id.llMeasureTools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        tap(100, 100);
        tap(300, 100);
        String length = text(tools, R.id.tvLength);
        assertTrue(length, length.matches(main.getString(R.string.length) + " [0-9.,]+ k?m"));

        click(tools, R.id.btnArea);
        tap(100, 100);
        tap(300, 100);
        tap(300, 300);
        assertEquals(View.GONE, tools.findViewById(R.id.tvLength).getVisibility());
        assertTrue(text(tools, R.id.tvArea).matches(main.getString(R.string.area) + " .+; .+"));
        assertTrue(text(tools, R.id.tvCircuit).matches(main.getString(R.string.circuit) + " [0-9.,]+ k?m"));
        assertEquals(1, map.getGraphicsOverlays().size());

        click(tools, R.id.ibClearResults);
        assertEquals(0, map.getGraphicsOverlays().size());

        navigationButton(tools).performClick();
        assertEquals(View.GONE, tools.getVisibility());
        assertTrue(map.getOnTouchListener() instanceof MainActivity.TouchListener);
        tap(100, 100);
        assertEquals(0, map.getGraphicsOverlays().size());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private void tap(int x, int y) {
        MapView map = main.findViewById(R.id.mvMap);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }
}
