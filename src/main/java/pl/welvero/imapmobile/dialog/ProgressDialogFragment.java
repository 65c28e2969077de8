/*
 * Shows an indeterminate, non-cancellable progress dialog whose message comes from the string
 * resource in textId, which must be set before the dialog is created. The dialog ignores the back
 * key, and show calls are skipped while a fragment with the same tag is already present.
 */
package pl.welvero.imapmobile.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import pl.welvero.imapmobile.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Read only in onCreateDialog, so changing it after the dialog is built does not update the
     * message shown.
     */
    private int textId = R.string.loadingData;
    private final String TAG = "LOADING";

    public ProgressDialogFragment() {
    }

    public static ProgressDialogFragment newInstance() {

        return new ProgressDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(textId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(getBackKeyListener());

        return dialog;
    }

    private DialogInterface.OnKeyListener getBackKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Consuming back key events, together with setCancelable(false), leaves
                    // dismissal to code.
                    return true;
                }

                return false;
            }
        };
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Skips showing when a fragment under this tag is already attached, so repeated calls with
        // one tag keep a single dialog.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * All calls through this overload share the fixed "LOADING" tag, so they compete for one slot.
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }
}
