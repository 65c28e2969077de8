/*
 * Links a DataDetailsFragment to its list view. The constructor looks up rvDataRows in the source
 * view and fails if the view is missing or has the wrong type. unbind clears both the field and
 * the stored target, so a second unbind throws.
 */
package pl.welvero.imapmobile.fragments.identify;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welvero.imapmobile.R;

public class DataDetailsFragment_ViewBinding implements Unbinder {
    private DataDetailsFragment target;

    @UiThread
    public DataDetailsFragment_ViewBinding(DataDetailsFragment target, View source) {
        this.target = target;

        target.rvDataRows = Utils.findRequiredViewAsType(source, R.id.rvDataRows, "field 'rvDataRows'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DataDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvDataRows = null;
    }
}
