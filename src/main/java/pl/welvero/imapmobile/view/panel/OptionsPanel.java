/*
 * Builds the side panel's grid of commands from the leftPanel toolbar in the config, and shows
 * either the app logo or the product name as the title. A tap on a cell first passes a permission
 * check for some commands, then a map-loaded check for commands that need the map. Only then does
 * the command run and an analytics event get logged. Lookup methods map a command id to its grid
 * position, its action or its cell view.
 */
package pl.welvero.imapmobile.view.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.Permissions;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.gpaction.GpActionCommandId;
import pl.welvero.imapmobile.common.gpaction.GpActionFactory;
import pl.welvero.imapmobile.model.data.gp.GPAction;
import pl.welvero.imapmobile.model.data.toolbar.Toolbar;
import pl.welvero.imapmobile.model.data.toolbar.ToolbarId;
import pl.welvero.imapmobile.view.adapter.OptionsListAdapter;

public class OptionsPanel {

    private OptionsPanelInterface optionsPanelInterface;
    private ViewGroup mainLayout;
    private GridView gvOptions;
    /**
     * Holds the commands in grid order; positions in it are the positions used by the lookup
     * methods.
     */
    private OptionsListAdapter optionAdapter;


    public OptionsPanel(OptionsPanelInterface optionsPanelInterface, ViewGroup mainLayout) {
        this.optionsPanelInterface = optionsPanelInterface;
        this.mainLayout = mainLayout;
        // The grid must be found before initOptionsListAdapter runs, because that method sets the
        // grid's adapter.
        this.gvOptions = this.mainLayout.findViewById(R.id.lvLeftPanelOptions);
        Toolbar toolbar = Config.getInstance().getToolbar(ToolbarId.leftPanel);
        initOptionsListAdapter(toolbar);
        initTitle(toolbar);
        initOptionsListItemClickHandler();
    }

    public GPAction getGpActionByCommandId(GpActionCommandId commandId){
        Integer optionsPosition = getPositionByCommandId(commandId);
        // Gives null when no cell carries the command id.
        if(optionsPosition != null && optionAdapter != null && optionAdapter.getItem(optionsPosition) != null){
            return  optionAdapter.getItem(optionsPosition).getGPAction();
        }else {
            return null;
        }
    }

    public View getViewByCommandId(GpActionCommandId commandId){
        Integer optionsPosition = getPositionByCommandId(commandId);
        // An index equal to the count passes this check. getChildAt then returns null, as it does
        // for any index outside the laid-out children. The child index is the adapter position
        // minus the first visible position, so items scrolled out of view return null.
        if(optionsPosition != null && optionAdapter.getCount() >= optionsPosition){
            return gvOptions.getChildAt(optionsPosition - gvOptions.getFirstVisiblePosition());
        }else{
            return null;
        }
    }

    public Integer getPositionByCommandId(GpActionCommandId commandId){
        Integer optionsPosition = null;
        // Linear scan that returns the first position whose action has the given command id, or
        // null when none does. For example, with ids [acAR, acTracking], a lookup of acTracking
        // gives 1.
        for(int i = 0; i < optionAdapter.getCount(); i++){
            CommandInterface itm = optionAdapter.getItem(i);
            if(itm != null && itm.getGPAction().getCommandId() == commandId){
                optionsPosition = i;
                break;
            }
        }
        return optionsPosition;
    }


    private void initOptionsListAdapter(Toolbar toolbar) {
        List<GPAction> gpActions = Config.getInstance().getToolbarActions(toolbar.getElements());
        List<CommandInterface> commands = GpActionFactory.getInstance().createCommandImplList(gpActions, optionsPanelInterface);
        Activity activity = optionsPanelInterface.getActivity();
        optionAdapter = new OptionsListAdapter(activity, commands);
        gvOptions.setAdapter(optionAdapter);
    }

    private void initTitle(Toolbar toolbar) {
        String title = toolbar.getTitleImage() != null ? toolbar.getTitleImage(): "";
        int viewToHide = 0;
        // Only the exact title image "app-logo" selects the logo. Any other value, including a
        // missing one mapped to an empty string, shows the product name.
        switch (title){
            case "app-logo":
                viewToHide = 0;
                break;
            default:
                viewToHide = 1;
        }
        if(viewToHide == 0){
            this.setAppLogoAsTitle();
        }else{
            this.setProductNameAsTitle();
        }
    }

    private void setAppLogoAsTitle(){
        ImageView mImageView = mainLayout.findViewById(R.id.appLogo);
        mImageView.setVisibility(View.VISIBLE);
        // The drawable is looked up at run time by the name app_logo, so it must exist in the app
        // package; getIdentifier gives 0 otherwise.
        int resID = optionsPanelInterface.getActivity().getResources().getIdentifier("app_logo" , "drawable", optionsPanelInterface.getActivity().getPackageName());
        mImageView.setImageDrawable(optionsPanelInterface.getActivity().getResources().getDrawable(resID));
    }

    private void setProductNameAsTitle(){
        TextView mTextView = mainLayout.findViewById(R.id.appTitle);
        // No text is set here, only visibility.
        mTextView.setVisibility(View.VISIBLE);
    }


    private void initOptionsListItemClickHandler() {
        gvOptions.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked cell's item is read from the grid's adapter, which holds
            // CommandInterface items.
            CommandInterface itm = (CommandInterface) parent.getItemAtPosition(position);
                onOptionSelected(itm, view);

        });
    }

    private void onOptionSelected(CommandInterface itm, View view) {
        // The map check is computed first but is only used after the permission check passes.
        boolean validData = validateCommand(itm);

            // When the permission check fails, nothing further happens here: no run, no toast and
            // no event.
            if(checkPermission(itm.getGPAction().getCommandId())){
                if (validData) {
                    // beforeOptionRun is called before the command runs, and the analytics event
                    // is logged only after run returns.
                    optionsPanelInterface.beforeOptionRun();
                    itm.run(optionsPanelInterface, view);
                    createLogEventGpLeftMenuAction(itm.getGPAction().getId());

                } else {
                    showToastMapNotInit();
                }
            }

    }

    private void createLogEventGpLeftMenuAction(String actionId) {
        Bundle params = new Bundle();
        // Logs gp_left_menu_action with the action id as ITEM_ID through the application's
        // FirebaseAnalytics instance.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, actionId);
        ((Application)optionsPanelInterface.getActivity().getApplication()).getmFirebaseAnalytics().logEvent("gp_left_menu_action", params);
    }



    private boolean checkPermission(GpActionCommandId commandId){
        Permissions perm = new Permissions(optionsPanelInterface.getActivity());
        boolean permissionsOK = true;
        // Only tracking, emergency and AR commands need permissions; every other command id
        // passes.
        switch (commandId){
            case acTracking:
                permissionsOK =perm.checkGpsPermissionAndReadWriteExternalStorage();
                break;
            case acEmergency:
                permissionsOK =perm.checkContactSmsPermission();
                break;
            case acAR:
                permissionsOK =perm.checkCameraPermission();
                break;
        }
        return permissionsOK;
    }

    private boolean validateCommand(CommandInterface itm) {
        // A command passes when it does not need the map or when the map is already loaded.
        return !itm.isMapRequired() || optionsPanelInterface.isMapLoaded();
    }


    private void showToastMapNotInit() {
        Toast.makeText(optionsPanelInterface.getActivity(), R.string.mapNotInit, Toast.LENGTH_SHORT).show();
    }
}
