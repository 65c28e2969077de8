package pl.welvero.imapmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.common.gpaction.GpActionFactory;
import pl.welvero.imapmobile.model.data.gp.GPAction;

/**
 * Shows the "message" argument. OK runs the optional "gpAction" argument for the host activity,
 * which must then be an OptionsPanelInterface; without one OK only closes the dialog.
 */
public class MessageDialog extends DialogFragment {

    public static final String MESSAGE_KEY = "message";
    public static final String GP_ACTION_KEY = "gpAction";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE_KEY))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runGPAction();
                    }
                })
                .create();
    }

    /**
     * Does nothing when there is no action, no command for it, or the host is no panel.
     */
    private void runGPAction() {
        GPAction gpAction = (GPAction) getArguments().getSerializable(GP_ACTION_KEY);
        if (gpAction != null && getActivity() instanceof OptionsPanelInterface) {
            CommandInterface command = GpActionFactory.getInstance().createCommandImpl(gpAction);
            if (command != null) {
                command.run((OptionsPanelInterface) getActivity(), null);
            }
        }
    }
}
