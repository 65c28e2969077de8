package pl.welvero.imapmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import pl.welvero.imapmobile.R;

/**
 * Tells the user that navigation has reached its destination; OK closes it.
 */
public class NavigateFinishDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.navigate_finished)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
