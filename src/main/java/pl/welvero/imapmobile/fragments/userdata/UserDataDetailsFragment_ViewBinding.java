/*
 * Fills the details fragment's three annotated view fields from the given root view and clears
 * them again on unbind. Each lookup requires the view to exist with the expected type. unbind may
 * run only once; a second call throws.
 */
package pl.welvero.imapmobile.fragments.userdata;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import pl.welvero.imapmobile.R;

public class UserDataDetailsFragment_ViewBinding implements Unbinder {
  private UserDataDetailsFragment target;

  @UiThread
  public UserDataDetailsFragment_ViewBinding(UserDataDetailsFragment target, View source) {
    this.target = target;

    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", TextInputEditText.class);
    target.etDescription = Utils.findRequiredViewAsType(source, R.id.etDescription, "field 'etDescription'", TextInputEditText.class);
    target.rlOptions = Utils.findRequiredViewAsType(source, R.id.rlOptions, "field 'rlOptions'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDataDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind fails the check above.
    this.target = null;

    target.etName = null;
    target.etDescription = null;
    target.rlOptions = null;
  }
}
