/*
 * Writes each parameter of its configured action into shared preferences, keyed by parameter id,
 * when run. An action with no parameters makes run a no-op. Saving goes through
 * SharedPreferencesOperations built on the launching panel's activity.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.view.View;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcSetInConfig extends GPActionCommandBase
{
    public AcSetInConfig(GPAction gpAction)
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
        if (getGPAction().getParams().getParamsAsList().size() > 0){
            setValueInSharedPreferences(optionsPanelInterface);
        }
    }

    private void setValueInSharedPreferences(OptionsPanelInterface optionsPanelInterface)
    {
        // A new SharedPreferencesOperations is built for each parameter, and values are saved one
        // call per parameter in list order.
        for (Parameter param : getGPAction().getParams().getParamsAsList()){
            String value = param.getValue();
            new SharedPreferencesOperations(optionsPanelInterface.getActivity()).saveInSharedPreferences(param.getId(), value);
        }
    }

}
