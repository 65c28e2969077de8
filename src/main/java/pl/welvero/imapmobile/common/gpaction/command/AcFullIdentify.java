/*
 * Runs a full identify at a map point. When started from a panel that supports full identify, it
 * shows a blocking progress dialog and requests layer metadata over HTTP from the configured
 * identify service. It then parses the response into logical layers and opens a layer dialog
 * seeded with the map's point, extent, scale and spatial reference. The panel is kept in a field
 * because the response handler reads it later to build the dialog arguments, and the progress
 * dialog field is dismissed from that same handler. Panels of any other type make run do nothing.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunFullIdentify;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.identify.IdentifyUtils;
import pl.welvero.imapmobile.common.identify.LogicalLayer;
import pl.welvero.imapmobile.dialog.ProgressDialogFragment;
import pl.welvero.imapmobile.fragments.identify.LogicalLayersDialog;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcFullIdentify extends GPActionCommandBase
{
    /**
     * Set in run before the request starts; the response callback and showProgressDialog both read
     * it, so it must be non-null by then.
     */
    private RunFullIdentify runFullIdentify;
    private ProgressDialogFragment progressDialog;

    public AcFullIdentify(GPAction gpAction)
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
        if(optionsPanelInterface instanceof RunFullIdentify)
        {
            this.runFullIdentify = (RunFullIdentify)optionsPanelInterface;
            getLogicalLayers();
        }
    }

    private void getLogicalLayers()
    {
        showProgressDialog();

        Uri identifyUrl = Uri.parse(Config.getInstance().getIdentifyConfig().getParams().getParamValue("serviceUrl"));
        String url = identifyUrl.buildUpon().appendPath("GetMetadane").build().toString();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("f", "json");

        // Only the constructor is called here; afterExecute is the hook that receives the response
        // text.
        new HttpAsyncRequest<String>(parameters, url, "GET")
        {
            @Override
            public void afterExecute(String httpResponse)
            {
                // Dismissed with state loss allowed because the response may arrive after the
                // activity has saved its state, where a plain dismiss throws
                // IllegalStateException.
                progressDialog.dismissAllowingStateLoss();
                List<LogicalLayer> logicalLayers = IdentifyUtils.getInstance().parseLogicalLayers(httpResponse);
                showLogicalLayersDialog(logicalLayers);
            }
        };
    }

    private void showLogicalLayersDialog(List<LogicalLayer> logicalLayers)
    {
        LogicalLayersDialog logicalLayersDialog = new LogicalLayersDialog();
        Bundle arguments = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable object
        // and the List type does not promise one; point and extent go in as whatever their toJson
        // returns.
        arguments.putSerializable("logicalLayers", new ArrayList<>(logicalLayers));
        arguments.putInt("spatialReferenceId", runFullIdentify.getSpatialReferenceId());
        arguments.putSerializable("currentPoint", runFullIdentify.getIdentifyPoint().toJson());
        arguments.putSerializable("extent", runFullIdentify.getExtent().toJson());
        arguments.putDouble("scale", runFullIdentify.getScale());
        arguments.putString("name", getGPAction().getLabel());
        logicalLayersDialog.setArguments(arguments);
        // Added through a fragment transaction under the tag logical_layers, committed with state
        // loss allowed for the same late-callback reason as the dismissal.
        runFullIdentify.getActivity().getFragmentManager().beginTransaction().add(logicalLayersDialog, "logical_layers").commitAllowingStateLoss();
    }

    private void showProgressDialog()
    {
        progressDialog = new ProgressDialogFragment();
        // Not cancelable, so the user cannot back out while the metadata request runs;
        // afterExecute is the only place that dismisses it.
        progressDialog.setCancelable(false);
        try
        {
            // Any exception while showing is caught, so the request is still sent even if the
            // dialog could not be shown.
            progressDialog.show(runFullIdentify.getActivity().getFragmentManager(), "Loading");
        }
        catch (Exception e)
        {

        }
    }
}
