/*
 * Opens the query result screen with this command's configured action and the feature attributes
 * held by the panel. It acts only on panels implementing RunWithFeatureAttributes and ignores all
 * others; it needs no map and has no settings.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunWithFeatureAttributes;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcQuery extends GPActionCommandBase
{

    public AcQuery(GPAction gpAction)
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
        if(optionsPanelInterface instanceof RunWithFeatureAttributes)
        {
            // The attributes are read at the moment run is called, so the result screen receives
            // what the panel holds then.
            ActivityManager.getInstance().showQueryResultActivity(optionsPanelInterface.getActivity(), getGPAction(), ((RunWithFeatureAttributes)optionsPanelInterface).getFeautureAttributes());
        }
    }
}
