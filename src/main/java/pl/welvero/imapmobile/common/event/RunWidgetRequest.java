/*
 * Immutable request pairing a GPWidget with an OptionsPanelInterface. Both references are set once
 * in the constructor without null checks and are only read afterwards through getters.
 */
package pl.welvero.imapmobile.common.event;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.model.data.GPWidget;

public class RunWidgetRequest {

    private final OptionsPanelInterface optionsPanelInterface;

    private final GPWidget gpWidget;

    public RunWidgetRequest(final OptionsPanelInterface optionsPanelInterface, final GPWidget gpWidget) {
        this.optionsPanelInterface = optionsPanelInterface;
        this.gpWidget = gpWidget;
    }

    public OptionsPanelInterface getOptionsPanelInterface() {
        return optionsPanelInterface;
    }

    public GPWidget getGpWidget() {
        return gpWidget;
    }
}
