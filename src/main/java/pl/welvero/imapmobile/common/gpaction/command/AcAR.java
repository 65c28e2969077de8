/*
 * Command that opens the AR screen through ActivityManager for its action and is offered only
 * where a camera exists; it has no settings and needs no map.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcAR extends GPActionCommandBase {

    public AcAR(GPAction gpAction) {
        super(gpAction);
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View v) {
        // Expects a non-null panel, unlike isSupported.
        ActivityManager.getInstance().showARActivity(optionsPanelInterface.getActivity(), getGPAction());
    }

    /**
     * With a panel and its activity at hand, support depends only on the camera system feature;
     * without them the decision falls back to the base class.
     */
    @Override
    public boolean isSupported(OptionsPanelInterface opi) {
        if (opi != null && opi.getActivity() != null){
            Context ctx = opi.getActivity();
            PackageManager packageManager = ctx.getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }
        return super.isSupported(opi);
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public SettingsInterface getSettings() {
        return null;
    }

    @Override
    public boolean isMapRequired() {
        return false;
    }

}
