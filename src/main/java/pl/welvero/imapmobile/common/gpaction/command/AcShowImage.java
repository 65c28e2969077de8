/*
 * Opens the image screen for the feature the launching panel currently holds, passing this
 * command's configured action and the panel's feature attributes. It acts only on panels
 * implementing RunWithFeatureAttributes and ignores all others. It needs no map and offers no
 * settings.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunWithFeatureAttributes;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcShowImage extends GPActionCommandBase
{
    public AcShowImage(GPAction gpAction)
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
            RunWithFeatureAttributes runWithFeatureAttributes = (RunWithFeatureAttributes)optionsPanelInterface;
            // Mirrors the query command, differing only in which ActivityManager screen receives
            // the action and attributes.
            ActivityManager.getInstance()
                    .showShowImageActivity(optionsPanelInterface.getActivity(), getGPAction(), runWithFeatureAttributes.getFeautureAttributes());
        }
    }
}
