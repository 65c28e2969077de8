/*
 * Connects a DrawToolsView to its layout: the constructor finds four views by id, stores the two
 * image buttons in the target's public fields and sets click listeners that call clearGraphics,
 * undoDrawingPoint, onClickArea and onClickBtnLength. Each view is kept so unbind can detach its
 * listener and null the field, and unbind may run only once.
 */
package pl.welvero.imapmobile.view;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.welvero.imapmobile.R;

public class DrawToolsView_ViewBinding implements Unbinder {
  private DrawToolsView target;

  private View clearResultsView;

  private View undoDrawingView;

  private View areaView;

  private View lengthView;

  @UiThread
  public DrawToolsView_ViewBinding(DrawToolsView target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent from the layout; the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.ibClearResults, "field 'ibClearResults' and method 'clearGraphics'");
    target.ibClearResults = Utils.castView(view, R.id.ibClearResults, "field 'ibClearResults'", ImageButton.class);
    clearResultsView = view;
    // The debouncing listener filters rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearGraphics();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnUndoDrawingPoint, "field 'ibUndoDrawing' and method 'undoDrawingPoint'");
    target.ibUndoDrawing = Utils.castView(view, R.id.btnUndoDrawingPoint, "field 'ibUndoDrawing'", ImageButton.class);
    undoDrawingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.undoDrawingPoint();
      }
    });
    // The area and length buttons have no target fields, only click methods, so they are kept here
    // just for unbinding.
    view = Utils.findRequiredView(source, R.id.btnArea, "method 'onClickArea'");
    areaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArea();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLength, "method 'onClickBtnLength'");
    lengthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnLength();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawToolsView target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding counts as released before the views are touched.
    this.target = null;

    target.ibClearResults = null;
    target.ibUndoDrawing = null;

    clearResultsView.setOnClickListener(null);
    clearResultsView = null;
    undoDrawingView.setOnClickListener(null);
    undoDrawingView = null;
    areaView.setOnClickListener(null);
    areaView = null;
    lengthView.setOnClickListener(null);
    lengthView = null;
  }
}
