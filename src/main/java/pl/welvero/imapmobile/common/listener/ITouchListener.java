/*
 * Callbacks for map touches: a tap on an identify result, and a long press.
 */
package pl.welvero.imapmobile.common.listener;

import android.view.MotionEvent;

public interface ITouchListener
{
    void onBasicIdentifyResultClick(MotionEvent event, String param);
    void afterLongPress(MotionEvent event);
}
