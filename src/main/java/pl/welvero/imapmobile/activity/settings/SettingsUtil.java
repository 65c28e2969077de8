/*
 * Lazily created singleton that decides which settings handlers exist from the configured actions.
 * An action with id "acEmergency" adds ICESettingsHandler. hasAnySettings reports whether any
 * handler type was found, and getHandlers builds one instance per type against the activity's
 * views.
 */
package pl.welvero.imapmobile.activity.settings;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class SettingsUtil {

    private static SettingsUtil INSTANCE;

    private SettingsUtil() {
    }

    public static SettingsUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SettingsUtil();
        }
        return INSTANCE;
    }

    public boolean hasAnySettings() {
        return !getHandlerTypes().isEmpty();
    }

    private Collection<Class> getHandlerTypes() {
        // A set, so several "acEmergency" actions still give only one handler type.
        Set<Class> reslt = new HashSet<Class>();
        for (GPAction a : Config.getInstance().getGpActions()) {
            if ("acEmergency".equals(a.getId())) {
                reslt.add(ICESettingsHandler.class);
            }
        }
        return reslt;
    }

    public List<SettingsHandler> getHandlers(SettingsActivity settingsActivity) {
        List<SettingsHandler> reslt = new ArrayList<SettingsHandler>();
        for (Class handlerType : getHandlerTypes()) {
            if (ICESettingsHandler.class.equals(handlerType)) {
                // The activity's content view must already be set, since the section view is
                // looked up in it.
                View ice = settingsActivity.findViewById(R.id.settingsICE);
                reslt.add(new ICESettingsHandler(ice, settingsActivity));
            }
        }
        return reslt;
    }

}
