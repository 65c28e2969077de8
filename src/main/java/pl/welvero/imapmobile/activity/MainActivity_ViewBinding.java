/*
 * Binds the views of MainActivity's layout into the activity's fields, attaches click handlers to
 * three views, and undoes all of it in unbind. The constructor looks up each view by id under the
 * given source view. A missing view, or one of the wrong type, makes the ButterKnife lookup throw,
 * and the quoted text in the call names the field or method that needed it. The three clickable
 * views are also kept in this object's own fields so unbind can detach their listeners. unbind may
 * be called only once per binding.
 */
package pl.welvero.imapmobile.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.welvero.imapmobile.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view7f0800c3;

  private View view7f0800ce;

  private View view7f0800fd;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the lookup root, so every id is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.ibShowLegend = Utils.findRequiredViewAsType(source, R.id.ibShowLegend, "field 'ibShowLegend'", FloatingActionButton.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'searchEditText'", EditText.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mvMap, "field 'mMapView'", MapView.class);
    target.mMessage = Utils.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMapToolbar = Utils.findRequiredViewAsType(source, R.id.mapToolbar, "field 'mMapToolbar'", ViewGroup.class);
    View view;
    // The center button needs both a field and a click handler, so it is looked up once as a plain
    // View and then cast for the field.
    view = Utils.findRequiredView(source, R.id.ibCenter, "field 'mIbCenter', method 'hideDrawers', and method 'onIbCenterClick'");
    target.mIbCenter = Utils.castView(view, R.id.ibCenter, "field 'mIbCenter'", FloatingActionButton.class);
    view7f0800c3 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks. On a click the drawers close first,
    // and then the center action runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideDrawers();
        target.onIbCenterClick();
      }
    });
    target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.mainToolbar, "field 'mainToolbar'", Toolbar.class);
    target.mPoweredByToHide = Utils.findRequiredView(source, R.id.mapview_esribanner_layout, "field 'mPoweredByToHide'");
    target.mLegendView = Utils.findRequiredView(source, R.id.legendViewWidget, "field 'mLegendView'");
    target.mMainLeftToolbar = Utils.findRequiredViewAsType(source, R.id.mainLeftPanel, "field 'mMainLeftToolbar'", ViewGroup.class);
    target.mScaleBarContainer = Utils.findRequiredViewAsType(source, R.id.scaleBarContainer, "field 'mScaleBarContainer'", ViewGroup.class);
    target.mAnchorPanel = Utils.findRequiredView(source, R.id.anchor_panel, "field 'mAnchorPanel'");
    target.mLayersButton = Utils.findRequiredViewAsType(source, R.id.ivLayers, "field 'mLayersButton'", ImageView.class);
    // This view and the next one only get click handlers and are not stored on the activity, so
    // this binding is the only holder of them.
    view = Utils.findRequiredView(source, R.id.ibShowResults, "method 'showSearch'");
    view7f0800ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.llMeasureTools, "method 'clearMessurementAction'");
    view7f0800fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMessurementAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target before anything else makes a second unbind throw instead of nulling the
    // fields twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibShowLegend = null;
    target.mDrawerLayout = null;
    target.searchEditText = null;
    target.mMapView = null;
    target.mMessage = null;
    target.mMapToolbar = null;
    target.mIbCenter = null;
    target.mainToolbar = null;
    target.mPoweredByToHide = null;
    target.mLegendView = null;
    target.mMainLeftToolbar = null;
    target.mScaleBarContainer = null;
    target.mAnchorPanel = null;
    target.mLayersButton = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the activity.
    view7f0800c3.setOnClickListener(null);
    view7f0800c3 = null;
    view7f0800ce.setOnClickListener(null);
    view7f0800ce = null;
    view7f0800fd.setOnClickListener(null);
    view7f0800fd = null;
  }
}
