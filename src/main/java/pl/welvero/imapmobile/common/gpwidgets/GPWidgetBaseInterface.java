/*
 * Contract for a configured widget: it exposes the config it was built from, can be shown inside a
 * container, and has a close hook.
 */
package pl.welvero.imapmobile.common.gpwidgets;

import android.content.Context;
import android.view.ViewGroup;

import pl.welvero.imapmobile.model.data.GPWidget;

public interface GPWidgetBaseInterface {
    GPWidget getGpWidget();
    void show(ViewGroup container, Context context);
    void onClose();
}
