/*
 * Binds the three views a UserDataListFragment uses from its inflated layout into the fragment's
 * fields, and clears them on unbind. The constructor must run before those fields are used, and
 * unbind may run only once, since a second call finds no target and throws.
 */
package pl.welvero.imapmobile.fragments.userdata;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import pl.welvero.imapmobile.R;

public class UserDataListFragment_ViewBinding implements Unbinder {
    private UserDataListFragment target;

    @UiThread
    public UserDataListFragment_ViewBinding(UserDataListFragment target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the view id is absent or the view
        // has another type, so the layout and these fields must stay in step.
        target.listView = Utils.findRequiredViewAsType(source, R.id.lvKML, "field 'listView'", ListView.class);
        target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.txtKmlEmpty, "field 'noResultTextView'", TextView.class);
        target.tlTypes = Utils.findRequiredViewAsType(source, R.id.tlTypes, "field 'tlTypes'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserDataListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.noResultTextView = null;
        target.tlTypes = null;
    }
}
