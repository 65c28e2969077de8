package pl.welvero.imapmobile.common.gpwidgets;

import pl.welvero.imapmobile.model.data.GPWidget;

/**
 * Holds the widget configuration passed at construction, which getGpWidget returns unchanged for
 * every subclass.
 */
public abstract class GpWidgetBase implements GPWidgetBaseInterface {
    private GPWidget gpWidget;

    public GpWidgetBase(GPWidget gpWidget){
        this.gpWidget = gpWidget;
    }

    @Override
    public GPWidget getGpWidget() {
        return gpWidget;
    }

}
