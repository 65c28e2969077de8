/*
 * An empty subclass of the AndroidX DialogFragment that adds no behaviour of its own.
 */
package pl.welvero.imapmobile.dialog;

import androidx.fragment.app.DialogFragment;

public class GPDialogFragment extends DialogFragment {
}
