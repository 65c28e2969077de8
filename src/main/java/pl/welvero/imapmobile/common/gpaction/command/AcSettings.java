/*
 * Opens the settings screen on the launching panel's activity, passing the whole configured action
 * rather than just its id; it needs no map and reports no settings of its own.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcSettings extends GPActionCommandBase
{
    public AcSettings(GPAction gpAction)
    {
        super(gpAction);
    }

    @Override
    public boolean isMapRequired()
    {
        return false;
    }

    @Override
    public boolean hasSettings()
    {
        return false;
    }

    @Override
    public SettingsInterface getSettings()
    {
        return null;
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view)
    {
       // No type check is made, since only getActivity from the base panel interface is used.
       ActivityManager.getInstance().showSettingsActivity(optionsPanelInterface.getActivity(), getGPAction());
    }
}
