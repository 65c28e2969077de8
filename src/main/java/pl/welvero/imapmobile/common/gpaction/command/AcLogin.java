/*
 * Opens the login screen on the launching panel's activity, passing along the id of this command's
 * configured action; it needs no map and offers no settings.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcLogin extends GPActionCommandBase
{

    public AcLogin(GPAction gpAction)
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
        // No type check is made: any panel works, because only getActivity from the base panel
        // interface is used.
        ActivityManager.getInstance().showLoginActivity(optionsPanelInterface.getActivity(), getGPAction().getId());
    }
}
