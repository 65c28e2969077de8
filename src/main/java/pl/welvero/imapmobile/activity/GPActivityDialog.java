/*
 * Dialog-style base activity. It requests a left icon before the window is set up, lays out the
 * subclass's content view, then shows the "_reverse" variant of the subclass's default icon and
 * colours the title. getDefaultIcon supplies the icon name, and getIconId decides whether that
 * name is used.
 */
package pl.welvero.imapmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import pl.welvero.imapmobile.common.Icon;

public abstract class GPActivityDialog extends GPActivity implements GPActivityDialogInterface {

    private static final String ICON_REVERSE_SUFFIX = "_reverse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because window features can only be requested before any
        // content is added.
        showIcon();
        super.onCreate(savedInstanceState);
        setContentView(this.getContentView());
        setIcon();
        setTitleBackgroundAndTextColor();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void showIcon() {
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
    }

    private void setIcon() {
        Icon reverseIcon = getReverseIcon();
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, reverseIcon.getIconDrawableId());
    }

    private Icon getReverseIcon() {
        Icon defaultIcon = getDefaultIcon();
        try {
            // When no Icon constant has the suffixed name, valueOf throws, a warning is logged and
            // the default icon is returned unchanged.
            defaultIcon = Icon.valueOf(getIconReverseName(defaultIcon));
        } catch (Exception e) {
            Log.w(GPActivityDialog.class.getName(), "Brak ikony o podanej nazwie", e);
        }
        return defaultIcon;
    }

    private String getIconName(Icon iconName) {
        // A non-null getIconId or a null icon gives an empty name, so the lookup becomes just the
        // suffix.
        return ((getIconId() == null) && (iconName != null)) ? iconName.toString() : "";
    }

    private String getIconReverseName(Icon iconName) {
        return getIconName(iconName) + ICON_REVERSE_SUFFIX;
    }
}
