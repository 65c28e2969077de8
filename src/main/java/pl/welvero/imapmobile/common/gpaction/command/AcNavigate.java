/*
 * Hands navigation to the panel. On a panel implementing RunNavigate, run calls that panel's
 * showNavigation, and on any other panel it does nothing. It reports that a map is required and
 * has no settings.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunNavigate;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcNavigate extends GPActionCommandBase
{

    public AcNavigate(GPAction gpAction)
    {
        super(gpAction);
    }

    @Override
    public boolean isMapRequired()
    {
        return true;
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
        // The type check keeps the cast below from throwing ClassCastException on panels that
        // cannot navigate.
        if(optionsPanelInterface instanceof RunNavigate)
        {
            navigate((RunNavigate)optionsPanelInterface);
        }
    }

    private void navigate(RunNavigate runNavigate)
    {
        runNavigate.showNavigation();
    }
}
