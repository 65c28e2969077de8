/*
 * Command that sends an emergency SMS to the ICE recipient, with the current position filled into
 * the message. run stores the panel in a field that the later steps read. It then checks location
 * first and the recipient second. With no position it opens a location alert, and with no
 * recipient it opens a message dialog linked to the settings action named by "settingsActionId";
 * otherwise it sends the text. It never runs automatically and exposes a SettingsActivity as its
 * settings.
 */
package pl.welvero.imapmobile.common.gpaction.command;

import android.app.DialogFragment;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.runinteface.RunSharePosition;
import pl.welvero.imapmobile.activity.settings.SettingsActivity;
import pl.welvero.imapmobile.common.ICE;
import pl.welvero.imapmobile.common.SharePosition;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SettingsInterface;
import pl.welvero.imapmobile.dialog.LocationAlertDialog;
import pl.welvero.imapmobile.dialog.MessageDialog;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class AcEmergency extends GPActionCommandBase {

    /**
     * Set by run; the dialogs, the toast and the message filling all read it, so they need run to
     * have been called first.
     */
    private OptionsPanelInterface optionsPanelInterface;
    private String TAG = getClass().getSimpleName();

    public AcEmergency(GPAction gpAction) {
        super(gpAction);
    }

    @Override
    public void run(OptionsPanelInterface optionsPanelInterface, View v) {
        this.optionsPanelInterface = optionsPanelInterface;
        sendMessage();
    }

    private void sendMessage() {
        Log.d(TAG, "sendMessage()");
        ICE ice = new ICE(optionsPanelInterface.getActivity());

        boolean valid = validate(ice.getRecipient());

        // Location is checked before the recipient, so when both are missing the user sees only
        // the location alert.
        if (!isLocationAvailable()) {
            Log.d(TAG, "location is not avail");
            showAlertLocationNotEnabled(R.string.locationNotEnabledForICE);
        } else if (!valid) {
            Log.d(TAG, "not valid recipient");
            showNoRecipientDialog();
        } else {
            Log.d(TAG, "location is avail");
            String body = fillMessage(ice.getFullMessageContent());
            sendSMS(ice.getRecipientPhoneNumber(), body);
        }
    }

    private void showAlertLocationNotEnabled(int messageId) {
        Bundle args = new Bundle();
        args.putInt("infoId", messageId);
        DialogFragment dialog = new LocationAlertDialog();
        dialog.setArguments(args);
        dialog.show(optionsPanelInterface.getActivity().getFragmentManager(), "ALERT");
    }

    private boolean isLocationAvailable() {
        // Counts as available only when the panel can share a position and currently has one.
        return optionsPanelInterface instanceof RunSharePosition && ((RunSharePosition) optionsPanelInterface).getPositionToShare() != null;
    }

    //uzupełnianie brakujących informacji
    private String fillMessage(String message) {
        //uzupełniania danych do wysyłanego sms
        if (optionsPanelInterface instanceof RunSharePosition) {
            SharePosition sp = new SharePosition((RunSharePosition) optionsPanelInterface.getActivity());
            message = sp.createBodyText(message);
        }
        return message;
    }

    private void sendSMS(String phoneNumber, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts, e.g. a 200-character GSM
            // text into two, and sendMultipartTextMessage sends them as one concatenated message.
            ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
            // The toast confirms only the hand-off to SmsManager; no sent or delivery intents are
            // passed, so delivery is not tracked. An exception is logged and then no toast
            // appears.
            showToastMessageHasBeenSend();
        } catch (Exception e) {
            Log.w(AcEmergency.class.getName(), "Problem z wyslaniem wiadomosci ICE", e);
        }
    }

    private void showToastMessageHasBeenSend() {
        Toast.makeText(optionsPanelInterface.getActivity(), R.string.ICEmessageHasBeenSend, Toast.LENGTH_SHORT).show();
    }

    public boolean validate(String recipient) {
        // An empty string counts as unset, the same as null.
        return recipient != null && !recipient.isEmpty();
    }

    public void showNoRecipientDialog() {
        String message = optionsPanelInterface.getActivity().getString(R.string.iceIsNotSet);
        // Looks up the action that the dialog offers; its id comes from this action's own
        // parameters.
        String actionId = getGPAction().getParams().getParamValue("settingsActionId");
        GPAction gpAction = Config.getInstance().getGPAction(actionId);

        final Bundle args = new Bundle();
        args.putString("message", message);
        args.putSerializable("gpAction", gpAction);

        DialogFragment dialog = new MessageDialog();
        dialog.setArguments(args);
        dialog.show(optionsPanelInterface.getActivity().getFragmentManager(), "MESSAGE");
    }

    @Override
    public boolean canAutoRun(){ return false; }

    @Override
    public boolean hasSettings() {
        return true;
    }

    @Override
    public boolean isMapRequired() {
        return false;
    }

    @Override
    public SettingsInterface getSettings() {
        return new SettingsActivity();
    }

}
