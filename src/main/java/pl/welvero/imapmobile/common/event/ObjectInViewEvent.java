/*
 * Immutable event carrying one ARObject, set at construction and returned by getInCenter.
 */
package pl.welvero.imapmobile.common.event;

import pl.welvero.imapmobile.activity.ar.ARObject;

public class ObjectInViewEvent {

    private final ARObject inCenter;

    public ObjectInViewEvent(final ARObject inCenter) {
        this.inCenter = inCenter;
    }

    public ARObject getInCenter() {
        return inCenter;
    }
}
