/*
 * Static helpers for actions configured to run at start-up, backed by shared preferences.
 * isAlreadyStarted checks the first configured start action against a stored set named
 * "openOnceSet" and records it there. It therefore returns false the first time and true
 * afterwards, until clear empties that set.
 */
package pl.welvero.imapmobile.common.gpaction;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SharedPreferencesOperations;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class StartActionsOperations {
    public static boolean isAlreadyStarted(Context context) {
        SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations(context);

        boolean isAlreadyStarted = false;

        // Only the first start action is tracked; with none configured the method reports false
        // without touching preferences.
        if (isStartActionAvailable()) {
            String singleStartActionId = Config.getInstance().getStartActions().get(0).getId();

            Set<String> openOnceSet = sharedPreferencesOperations.getStringSet("openOnceSet");
            isAlreadyStarted = openOnceSet.contains(singleStartActionId);

            // Marking happens inside the check, so a first call on a fresh set returns false and
            // stores the id, and a second call reports true.
            if (!isAlreadyStarted){
                openOnceSet.add(singleStartActionId);
                sharedPreferencesOperations.saveHashMapInSharedPreferences("openOnceSet", openOnceSet);
            }
        }

        return isAlreadyStarted;
    }

    public static void clear(Context context) {
        SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations(context);
        sharedPreferencesOperations.saveHashMapInSharedPreferences("openOnceSet", Collections.<String>emptySet());
    }

    public static boolean isDoNotShowOnStart(Context context, String key) {
        SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations(context);
        // A missing key defaults to the text "false"; Boolean.valueOf yields true only for "true"
        // in any letter case.
        return Boolean.valueOf(sharedPreferencesOperations.getValueFromSharedPreferences(key, Boolean.FALSE.toString()));
    }

    public static void runStartAction(OptionsPanelInterface optionsPanelInterface, GPAction startAction) {
        if (GpActionFactory.getInstance().createCommandImpl(startAction) != null) {
            GpActionFactory.getInstance().createCommandImpl(startAction).run(optionsPanelInterface, null);
        }
    }

    public static boolean isStartActionAvailable() {
        return Config.getInstance().getStartActions().size() > 0;
    }

}
