/*
 * Command whose run acts only on panels implementing RunMeasureTools, handing such a panel to
 * addToolbarToView and ignoring any other panel; it requires a map and has no settings.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunMeasureTools;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcShowToolbar extends GPActionCommandBase
{
    public AcShowToolbar(GPAction gpAction)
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
        // The type check guards the cast, so panels without measure tools never reach
        // addToolbarToView.
        if(optionsPanelInterface instanceof RunMeasureTools)
        {
            addToolbarToView((RunMeasureTools)optionsPanelInterface);
        }
    }

    private void addToolbarToView(RunMeasureTools runMeasureTools)
    {

    }
}
