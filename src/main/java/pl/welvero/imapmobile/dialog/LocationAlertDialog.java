/*
 * Shows a message dialog whose text is the string resource id passed under INFO_ID_KEY. One button
 * opens the system location source settings and the other button cancels the dialog.
 */
package pl.welvero.imapmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import pl.welvero.imapmobile.R;

public class LocationAlertDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String INFO_ID_KEY = "infoId";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildView();
    }


    private Dialog buildView() {
        // setCancelable(false) stops the back key and taps outside from closing the dialog, so
        // only the two buttons close it.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getInfo())
                .setCancelable(false)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    /**
     * The argument holds a resource id, not text. Without that key the dialog shows an empty
     * message.
     */
    private String getInfo() {
        Bundle arguments = getArguments();
        if(arguments.containsKey(INFO_ID_KEY)) {
            return getActivity().getString(arguments.getInt(INFO_ID_KEY));
        }else {
            return "";
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
