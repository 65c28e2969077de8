package pl.welvero.imapmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom-sheet behaviour with an anchor state between collapsed and expanded. The states are
 * material's: 3 expanded, 4 collapsed, 5 hidden and 6 the anchor (half expanded). The sheet is
 * not fitted to its contents, so the anchor stays a state of its own whatever the content height.
 */
public class AnchorSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private AnchorSheetCallback anchorSheetCallback;

    public AnchorSheetBehavior() {
        super();
        setFitToContents(false);
    }

    /**
     * Used when the layout names this class in app:layout_behavior.
     */
    public AnchorSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFitToContents(false);
    }

    /**
     * The view must be a child of a CoordinatorLayout. When its layout gives it no
     * AnchorSheetBehavior, a new one is attached to it here.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorSheetBehavior<V> from(V view) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        if (!(params.getBehavior() instanceof AnchorSheetBehavior)) {
            params.setBehavior(new AnchorSheetBehavior<V>());
        }
        return (AnchorSheetBehavior<V>) params.getBehavior();
    }

    /**
     * Replaces the callback set before, so only the latest one is told of state changes.
     */
    public void setAnchorSheetCallback(AnchorSheetCallback callback) {
        if (anchorSheetCallback != null) {
            removeBottomSheetCallback(anchorSheetCallback);
        }
        anchorSheetCallback = callback;
        if (callback != null) {
            addBottomSheetCallback(callback);
        }
    }

    /**
     * Gets onStateChanged(sheet, newState) and onSlide(sheet, offset) as the sheet moves.
     */
    public abstract static class AnchorSheetCallback extends BottomSheetCallback {
    }
}
