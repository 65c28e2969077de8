/*
 * Shares the device's current position as text through the system share chooser. When the panel
 * has no position yet, run asks the user to turn on location or grant permission and parks a retry
 * in MainActivity's runOnceOnResume slot, so that returning to the app can rerun the command. Once
 * a position is present, shareLocation builds the subject and body from the active configuration's
 * e-mail settings. If the position is still missing, it polls on the main looper with growing
 * delays. The panel is stored in a field because the permission callback and the delayed retries
 * use it after run has returned.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.Permissions;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunSharePosition;
import pl.welvero.imapmobile.common.SharePosition;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.common.utils.LocationUtils;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcSharePosition extends GPActionCommandBase implements Permissions.Handler
{
    public String TAG = getClass().getSimpleName();
    /**
     * Request code handed to checkGpsPermissions; the permission result comes back to
     * onRequestPermissionsResult through the handler registered in run.
     */
    public static int AC_SHARE_PERMISSION_CODE = 55;
    private OptionsPanelInterface optionsPanelInterface;

    public AcSharePosition(GPAction gpAction)
    {
        super(gpAction);
    }

    @Override
    public boolean isMapRequired() { return true; }

    @Override
    public boolean hasSettings() { return false; }

    @Override
    public SettingsInterface getSettings(){ return null; }


    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View view)
    {
        Log.d(TAG, "AcSharePosition  ");

        this.optionsPanelInterface = optionsPanelInterface;
        Activity activity = optionsPanelInterface.getActivity();
        Permissions permissions = new Permissions(activity);
        // This object is registered as the permission handler on both the Permissions helper and
        // MainActivity, so that onRequestPermissionsResult below is called back.
        permissions.setRequestResultHanlder(this);
        MainActivity.instance().setPermissionHandler(this);
        // A panel that does not implement RunSharePosition makes this cast throw
        // ClassCastException, so this command must only be offered on panels that do.
        RunSharePosition runSharePosition = (RunSharePosition) optionsPanelInterface;

        if (runSharePosition.getPositionToShare() == null) {
            //jesli uzytkownik nie wlaczyl gps
            if (!LocationUtils.isLocationEnabled(activity)) {
                // The check is repeated inside, so coming back with location still off does
                // nothing; run is posted back to the UI thread from the Thread body.
                MainActivity.instance().runOnceOnResume = new Thread(() -> {
                    if (LocationUtils.isLocationEnabled(activity)) {
                        activity.runOnUiThread(() -> run(optionsPanelInterface, view));
                    }
                });
                LocationUtils.askForGps(activity);
                return;
            }
            //jesli uzytkownik nie dal permission do gps
            if (!permissions.checkGpsPermissions(AC_SHARE_PERMISSION_CODE)) {
                MainActivity.instance().runOnceOnResume = new Thread(() -> {
                    if (permissions.isGpsPermissionGranted()) {
                        activity.runOnUiThread(() -> run(optionsPanelInterface, view));
                    }
                });
                return;
            }
        }
        // A position the panel already holds skips both checks and shares at once.
        shareLocation(runSharePosition);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Context ctx) {
        // Shares only if location and permission are both on now; initLocationService is called
        // first, and attempts is reset so the polling in shareLocation starts its count again.
        if (LocationUtils.isLocationEnabled(ctx) && new Permissions(ctx).isGpsPermissionGranted()){
            Log.d(TAG, "onRequestPermissionsResult true");
            MainActivity.instance().initLocationService();
            attempts = 0;
            RunSharePosition runSharePosition = (RunSharePosition) optionsPanelInterface;
            shareLocation(runSharePosition);

        } else {
            Log.d(TAG, "onRequestPermissionsResult false");
        }
    }

    /**
     * Bound to the main looper, so every delayed retry runs on the UI thread.
     */
    Handler delayHandler = new Handler(Looper.getMainLooper());
    private int attempts = 0 ;
    private void shareLocation(RunSharePosition runSharePosition)
    {
        if (runSharePosition.getPositionToShare() != null ){

            String text = createBodyText(runSharePosition);
            Activity activity = runSharePosition.getActivity();
            try
            {
                String subject = Config.getInstance().getActualPosition().getEmailSettings().getSubjectText();
                String chooserTitle = activity.getResources().getString(R.string.share);
                Utils.getInstance().shareWithoutFiltering(subject, text, chooserTitle, null, null, activity);
                // Removes all pending retries once the chooser has been opened, so a queued poll
                // cannot open a second one.
                delayHandler.removeCallbacksAndMessages(null);
            }
            catch (Resources.NotFoundException e)
            {
                Log.w(AcSharePosition.class.getName(), "Problem z udostepnianiem pozycji", e);
            }
        }
        else {
            // retry with a growing delay until the position is available
            if (attempts < 10){
                delayHandler.postDelayed(() -> {
                    shareLocation((RunSharePosition) optionsPanelInterface);
                    attempts++;
                }, 100 * (attempts + 1));
            }
        }
    }

    public String createBodyText(RunSharePosition runSharePosition)
    {
        // SharePosition gets the panel and the link-format flag and fills the body template from
        // the active configuration's e-mail settings.
        boolean useLinkFullFormat = isUseFullShareLink();
        SharePosition sharePosition = new SharePosition(runSharePosition, useLinkFullFormat);
        String template = Config.getInstance().getActualPosition().getEmailSettings().getBodyText();
        String bodyText = sharePosition.createBodyText(template);
        return bodyText;
    }

    private boolean isUseFullShareLink()
    {
        // Defaults to false when the parameter is absent; Boolean.parseBoolean never throws and
        // gives true only for "true" in any letter case, so any other value also yields false.
        boolean useLinkFullFormat = false;
        if(getGPAction().getParams().containsParam("useLinkFullFormat"))
        {
            try
            {
                useLinkFullFormat = Boolean.parseBoolean(getGPAction().getParams().getParamValue("useLinkFullFormat"));
            }
            catch(Exception ex)
            {
                Log.w(AcSharePosition.class.getName(), "Bledna wartosc parametru useLinkFullFormat", ex);
            }
        }
        return useLinkFullFormat;
    }

}
