/*
 * Binds LoadActivity's splash image view. The one-argument constructor looks the view up in the
 * window's decor view. unbind clears both the field and the target, and throws if it is called a
 * second time.
 */
package pl.welvero.imapmobile.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welvero.imapmobile.R;

public class LoadActivity_ViewBinding implements Unbinder {
  private LoadActivity target;

  @UiThread
  public LoadActivity_ViewBinding(LoadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadActivity_ViewBinding(LoadActivity target, View source) {
    this.target = target;

    // Throws if source has no ImageView with this id, so the layout must be set before binding.
    target.mSplashBackground = Utils.findRequiredViewAsType(source, R.id.splash_background, "field 'mSplashBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashBackground = null;
  }
}
