/*
 * Hooks that MapDrawingListener calls on each long press and after each redraw or clear.
 */
package pl.welvero.imapmobile.common.listener;

import android.view.MotionEvent;

public interface MapDrawingInterface
{
    void onLongPressSelected(MotionEvent event);
    void afterDrawing();
}
