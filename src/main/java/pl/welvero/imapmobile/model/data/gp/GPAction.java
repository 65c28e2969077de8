/*
 * Builds one action definition from an XML element. It reads the id, a command resolved to a
 * GpActionCommandId constant, a label, an icon, limited and public flags, a comma-separated role
 * list, the language entries and a Parameters object. When an attribute is absent its field keeps
 * its default: not limited, public, an empty role array and a null command. The no-argument
 * constructor leaves every field at these defaults, and params stays null until setParams is
 * called.
 */
package pl.welvero.imapmobile.model.data.gp;

import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.common.gpaction.GpActionCommandId;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.HasRoles;
import pl.welvero.imapmobile.model.MultiLanguage;
import pl.welvero.imapmobile.model.Parameters;

public class GPAction extends MultiLanguage implements Serializable, HasRoles {
    public  static final String P_REQUIRED_LAYERS = "requiredLayers";
    public  static final String P_REQUIRED_ATTRIBUTES = "requiredAttributes";
    private static final long serialVersionUID = 1L;
    private              String id;
    /**
     * Null when the command attribute is missing or names no GpActionCommandId constant.
     */
    private GpActionCommandId command;
    private              String icon;
    private              boolean limited = false;
    private              boolean publicAction = true;
    /**
     * Starts as an empty array, and split never returns null, so getRoles returns a non-null array
     * after either constructor.
     */
    private              String[] roles = new String[0];
    private           Parameters params;

    public GPAction() {}

    /**
     * A null element leaves all defaults in place, including a null params.
     */
    public GPAction(Element gpActionElement) {
        if (gpActionElement != null) {
            if (gpActionElement.hasAttribute("id")) {
                id = gpActionElement.getAttribute("id");
            }
            if (gpActionElement.hasAttribute("command")) {
                String commandStr = gpActionElement.getAttribute("command");
                try {
                    // valueOf needs an exact, case-sensitive constant name. Any other text throws
                    // IllegalArgumentException, which is logged as a warning, and command stays
                    // null.
                    command = GpActionCommandId.valueOf(commandStr);
                } catch (Exception e) {
                    Log.w(GPAction.class.getName(), "Command " + commandStr + " nie istnieje");
                }
            }
            if (gpActionElement.hasAttribute("label")) {
                setLabel(gpActionElement.getAttribute("label"));
            }
            if (gpActionElement.hasAttribute("icon")) {
                setIcon(gpActionElement.getAttribute("icon"));
            }
            if (gpActionElement.hasAttribute("limited")) {
                try {
                    // Boolean.parseBoolean returns true only for "true" in any letter case. Any
                    // other text, such as "yes" or "1", gives false rather than an exception.
                    limited = Boolean.parseBoolean(gpActionElement.getAttribute("limited"));
                } catch (Exception e) {
                    Log.e(GPAction.class.getName(), "Niepoprawna wartosc parametru limited", e);
                }
            }
            if (gpActionElement.hasAttribute("public")) {
                try {
                    publicAction = Boolean.parseBoolean(gpActionElement.getAttribute("public"));
                } catch (Exception e) {
                    Log.e(GPAction.class.getName(), "Niepoprawna wartosc parametru limited", e);
                }
            }
            if (gpActionElement.hasAttribute("role")) {
                // The split does not trim, so "admin, editor" gives "admin" and " editor" with a
                // leading space. An empty attribute gives one empty string.
                this.roles = gpActionElement.getAttribute("role").split(",");
            }
            initLangs(gpActionElement);
            setParams(new Parameters(gpActionElement));
        }
    }

    private void initLangs(Element gpActionElement) {
        // getElementsByTagName finds lang elements at any depth below the action element, not only
        // direct children, in document order.
        NodeList languagesNode = gpActionElement.getElementsByTagName("lang");
        setLanguages(
                Utils.getInstance().parseLanguages(languagesNode)
        );
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GpActionCommandId getCommandId() {
        return command;
    }

    public void setCommand(GpActionCommandId commandId) {
        this.command = commandId;
    }

    public Parameters getParams() {
        return params;
    }

    public void setParams(Parameters params) {
        this.params = params;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public boolean isPublicAction() {
        return publicAction;
    }

    public void setPublicAction(boolean publicAction) {
        this.publicAction = publicAction;
    }

    @Override
    public String[] getRoles() {
        return roles;
    }
}
