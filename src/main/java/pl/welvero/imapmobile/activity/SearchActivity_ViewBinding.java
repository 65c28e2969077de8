/*
 * Binds the four SearchActivity view fields to views found by id under a root view, which is the
 * window's decor view by default. unbind sets them back to null. Each lookup names its field in
 * the error raised when the id is missing or has another type.
 */
package pl.welvero.imapmobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.welvero.imapmobile.R;

public class SearchActivity_ViewBinding implements Unbinder {

    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;
        target.btnSearch = Utils.findRequiredViewAsType(source, R.id.ibSearchGo, "field 'btnSearch'", Button.class);
        target.btnShowAllResults = Utils.findRequiredViewAsType(source, R.id.btnShowAllResults, "field 'btnShowAllResults'", Button.class);
        target.llFilterViews = Utils.findRequiredViewAsType(source, R.id.llWidgets, "field 'llFilterViews'", LinearLayout.class);
        target.ibSearchType = Utils.findRequiredViewAsType(source, R.id.ibSearchType, "field 'ibSearchType'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        // unbind works once; target is nulled, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnSearch = null;
        target.btnShowAllResults = null;
        target.llFilterViews = null;
        target.ibSearchType = null;
    }
}
