/*
 * Command that opens the action's "url" parameter in the app's web page screen, titled with the
 * action's label and optionally full screen. It reports no settings and no need for the map, and
 * it does nothing when no options panel is given.
 */
package pl.welvero.imapmobile.common.gpaction;

import android.util.Log;
import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.gpaction.command.GPActionCommandBase;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcOpenUrl extends GPActionCommandBase {

    public AcOpenUrl(GPAction gpAction) {
        super(gpAction);
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View v) {

        // Without a panel there is no activity to launch from, so the call is ignored.
        if (optionsPanelInterface != null) {
            String url = getGPAction().getParams().getParamValue("url");
            String title = getGPAction().getLabel();

            ActivityManager.getInstance().showWebPageActivity(optionsPanelInterface.getActivity(), url, title, isFullScreen());
        }
    }

    /**
     * Full screen is used only when the "fullscreen" parameter exists and parses as true;
     * Boolean.parseBoolean treats any other text, e.g. "yes", as false rather than throwing.
     */
    private boolean isFullScreen() {
        boolean isFullScreen = false;
        if (getGPAction().getParams().containsParam("fullscreen")) {
            try {
                isFullScreen = Boolean.parseBoolean(getGPAction().getParams().getParamValue("fullscreen"));
            } catch (Exception e) {
                Log.w(AcOpenUrl.class.getName(), "Wrong value for fullscreen param", e);
                isFullScreen = false;
            }
        }
        return isFullScreen;
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public boolean isMapRequired() {
        return false;
    }

    @Override
    public SettingsInterface getSettings() {
        return null;
    }
}
