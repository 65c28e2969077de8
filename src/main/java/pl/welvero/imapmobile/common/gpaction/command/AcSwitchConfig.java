/*
 * Switches the app to another configuration downloaded from the action's url parameter. run
 * cancels every queued network request, then starts a ConfigLoader with this object as its
 * listener. onSuccess saves the fetched config, runs the first start action if it has not run yet
 * and is not marked as hidden on start, and then tells MainActivity the reload is done. The
 * activity and panel are kept in fields because onSuccess runs later and needs both. A missing
 * config or a connection error is ignored and nothing is saved.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.ConfigLoader;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.gpaction.StartActionsOperations;
import pl.welvero.imapmobile.dialog.ProgressDialogFragment;
import pl.welvero.imapmobile.model.data.Parameter;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcSwitchConfig extends GPActionCommandBase implements ConfigLoader.Listener
{
    private String TAG = getClass().getSimpleName();
    private Activity ctx;
    private ProgressDialogFragment progress;
    private ConfigLoader configLoader;
    private OptionsPanelInterface optionsPanelInterface;

    public AcSwitchConfig(GPAction gpAction)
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
    public void run(OptionsPanelInterface optionsPanelInterface, View button)
    {
        this.optionsPanelInterface = optionsPanelInterface;
        this.ctx = optionsPanelInterface.getActivity();
        Application application = (Application)ctx.getApplication();
        // The predicate accepts every request, so all pending requests in the app's queue are
        // dropped before the new config is fetched.
        application.getRequestQueue().getRequestQueue().cancelAll(request -> true);

        String url = getConfigUrl();

        // Without a url parameter getConfigUrl returns null, and run does nothing beyond the
        // cancellation above.
        if(url != null)
        {
            configLoader = new ConfigLoader(ctx);
            configLoader.setConfigUrl(url);
            configLoader.setListener(this);
            configLoader.getConfig();
        }
    }

    @Override
    public void onSuccess(String config)
    {
        Log.d(TAG,"onSuccess");
        // The config is saved before the start-action checks below, which read from
        // Config.getInstance().
        configLoader.saveConfig(config);
        if (StartActionsOperations.isStartActionAvailable() && !StartActionsOperations.isAlreadyStarted(ctx))
        {
            // Only the first start action in the list is considered.
            String id = Config.getInstance().getStartActions().get(0).getId();
            if (!StartActionsOperations.isDoNotShowOnStart(ctx, id))
            {
                StartActionsOperations.runStartAction(optionsPanelInterface,
                        Config.getInstance().getGPAction(id));
            }
        }

        // The reload is requested whether or not a start action ran.
        reloadApp(optionsPanelInterface);
    }

    @Override
    public void onConfigNotFound(){}

    @Override
    public void onConnectionError(){}

    private void reloadApp(OptionsPanelInterface optionsPanelInterface)
    {
        Log.d(TAG,"reloadApp");
        // The cast expects the panel's activity to be MainActivity; any exception here, a failed
        // cast included, is only logged.
        try{
            ((MainActivity) optionsPanelInterface.getActivity()).onConfigReloadFinished();
        }catch (Exception e){
            Log.i(TAG, e.toString());
        }
    }

    private String getConfigUrl()
    {
        String configUrl = null;
        if(getGPAction().getParams().containsParam("url"))
        {
            Parameter configUrlParam = getGPAction().getParams().getParam("url");
            configUrl = configUrlParam.getValue();
        }
        return configUrl;
    }


    /**
     * Interface for panels that can be told the reload is finished; reloadApp above calls
     * MainActivity directly instead of going through it.
     */
    public interface Listener extends OptionsPanelInterface
    {
        void onConfigReloadFinished();
    }
}
