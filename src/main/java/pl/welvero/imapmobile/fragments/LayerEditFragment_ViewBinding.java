/*
 * Connects LayerEditFragment's annotated view fields to the inflated layout through ButterKnife
 * and later clears them. The constructor looks up each of the six views by id, and unbind sets
 * them back to null; it can run only once per binding.
 */
package pl.welvero.imapmobile.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welvero.imapmobile.R;

public class LayerEditFragment_ViewBinding implements Unbinder {
    private LayerEditFragment target;

    @UiThread
    public LayerEditFragment_ViewBinding(LayerEditFragment target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is absent from the layout or
        // the view has another type.
        target.sbOpacity = Utils.findRequiredViewAsType(source, R.id.sbOpacity, "field 'sbOpacity'", SeekBar.class);
        target.tvLayerName = Utils.findRequiredViewAsType(source, R.id.tvLayerName, "field 'tvLayerName'", TextView.class);
        target.ivTransparency = Utils.findRequiredViewAsType(source, R.id.ivTransparency, "field 'ivTransparency'", ImageView.class);
        target.btnLayerEditSave = Utils.findRequiredViewAsType(source, R.id.btnLayerEditSave, "field 'btnLayerEditSave'", Button.class);
        target.btnRemove = Utils.findRequiredViewAsType(source, R.id.btnRemove, "field 'btnRemove'", Button.class);
        target.swVisibility = Utils.findRequiredViewAsType(source, R.id.swVisibility, "field 'swVisibility'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LayerEditFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbOpacity = null;
        target.tvLayerName = null;
        target.ivTransparency = null;
        target.btnLayerEditSave = null;
        target.btnRemove = null;
        target.swVisibility = null;
    }
}
