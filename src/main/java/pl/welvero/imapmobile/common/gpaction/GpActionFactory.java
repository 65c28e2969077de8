/*
 * Turns configured GPAction records into runnable command objects. createCommandImpl picks the
 * command class from the action's command id. It returns null for a missing id, for an id without
 * a class, and for the settings command when no settings exist. createCommandImplList applies it
 * to a list, keeps only the non-null commands that report themselves supported for the given
 * options panel, and preserves the input order. Apart from its lazily created singleton, the
 * factory keeps no state.
 */
package pl.welvero.imapmobile.common.gpaction;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.runinteface.OptionsPanelInterface;
import pl.welvero.imapmobile.activity.settings.SettingsUtil;
import pl.welvero.imapmobile.common.gpaction.command.AcAR;
import pl.welvero.imapmobile.common.gpaction.command.AcCloseOpenFireCommand;
import pl.welvero.imapmobile.common.gpaction.command.AcEmergency;
import pl.welvero.imapmobile.common.gpaction.command.AcFullIdentify;
import pl.welvero.imapmobile.common.gpaction.command.AcLogin;
import pl.welvero.imapmobile.common.gpaction.command.AcNavigate;
import pl.welvero.imapmobile.common.gpaction.command.AcQuery;
import pl.welvero.imapmobile.common.gpaction.command.AcSetInConfig;
import pl.welvero.imapmobile.common.gpaction.command.AcSettings;
import pl.welvero.imapmobile.common.gpaction.command.AcSharePosition;
import pl.welvero.imapmobile.common.gpaction.command.AcShowImage;
import pl.welvero.imapmobile.common.gpaction.command.AcSwitchConfig;
import pl.welvero.imapmobile.common.gpaction.command.AcTracking;
import pl.welvero.imapmobile.common.gpaction.command.AcWizard;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class GpActionFactory {

    private static GpActionFactory instance;

    private GpActionFactory() {
    }

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static GpActionFactory getInstance() {
        if (instance == null) {
            instance = new GpActionFactory();
        }
        return instance;
    }

    /**
     * Each call builds a new command object, so commands that hold per-run state, such as a
     * remembered panel, are not shared between callers.
     */
    public CommandInterface createCommandImpl(GPAction gpAction) {
        GpActionCommandId commandId = gpAction.getCommandId();
        if (commandId != null) {

            switch (commandId) {
                case acFullIdentify:
                    return new AcFullIdentify(gpAction);
                case acNavigate:
                    return new AcNavigate(gpAction);
                case acSharePosition:
                    return new AcSharePosition(gpAction);
                case acCloseOpenFire:
                    return new AcCloseOpenFireCommand(gpAction);
                // The settings command is offered only when SettingsUtil reports at least one
                // setting; otherwise control breaks out and the method returns null, which drops
                // the button from lists.
                case acSettings:
                    if (SettingsUtil.getInstance().hasAnySettings()) {
                        return new AcSettings(gpAction);
                    }
                    break;
                case acTracking:
                    return new AcTracking(gpAction);
                case acEmergency:
                    return new AcEmergency(gpAction);
                case acWizard:
                    return new AcWizard(gpAction);
                case acQuery:
                    return new AcQuery(gpAction);
                case acShowImage:
                    return new AcShowImage(gpAction);
                case acOpenURL:
                    return new AcOpenUrl(gpAction);
                case acAR:
                    return new AcAR(gpAction);
                case acSwitchConfig:
                    return new AcSwitchConfig(gpAction);
                case acSetInConfig:
                    return new AcSetInConfig(gpAction);
                case acCloseOpenFireLogin:
                    return new AcLogin(gpAction);
                // Ids with no command class, e.g. acShowToolbar, end here and give null.
                default:
                    break;
            }
        }
        return null;
    }

    public List<CommandInterface> createCommandImplList(List<GPAction> gpActionList, OptionsPanelInterface optionsPanelInterface) {
        List<CommandInterface> commandInterfaceList = new ArrayList<>();
        for (GPAction gpAction : gpActionList) {
            CommandInterface commandInterface = createCommandImpl(gpAction);
            // A command is dropped when its id has no class or when isSupported rejects this
            // panel, e.g. AcAR on a device without a camera.
            if (commandInterface != null && commandInterface.isSupported(optionsPanelInterface)) {
                commandInterfaceList.add(commandInterface);
            }
        }
        return commandInterfaceList;
    }

}
