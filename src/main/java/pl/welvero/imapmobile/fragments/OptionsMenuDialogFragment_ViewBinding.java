/*
 * Binds OptionsMenuDialogFragment's RecyclerView field to the view with id rvOptions through
 * ButterKnife, failing if it is absent or of another type; unbind clears the field again.
 */
package pl.welvero.imapmobile.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welvero.imapmobile.R;

public class OptionsMenuDialogFragment_ViewBinding implements Unbinder {
    private OptionsMenuDialogFragment target;

    @UiThread
    public OptionsMenuDialogFragment_ViewBinding(OptionsMenuDialogFragment target, View source) {
        this.target = target;

        target.rvOptions = Utils.findRequiredViewAsType(source, R.id.rvOptions, "field 'rvOptions'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OptionsMenuDialogFragment target = this.target;
        // Clearing target below makes any repeated unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvOptions = null;
    }
}
