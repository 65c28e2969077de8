/*
 * Single toolbar entry read from the type, id and mode attributes of an element; a null element or
 * a missing attribute leaves the matching field null.
 */
package pl.welvero.imapmobile.model.data.toolbar;

import android.util.Log;

import org.w3c.dom.Element;

public class ToolbarElement {
    private ToolbarElementType type;
    private String id;
    private String mode;

    /**
     * Zwraca obiekt reprezentujący element toolbara
     *
     * @param element node zawierający informacje o elemencie
     */
    public ToolbarElement(Element element) {
        if(element != null) {
            initAttributes(element);
        }
    }

    private void initAttributes(Element element) {
        if(element.hasAttribute("type")) {
            try {
                // Only the exact names gpaction or tool are accepted; any other value logs a
                // warning and leaves type null.
                this.type = ToolbarElementType.valueOf(element.getAttribute("type"));
            } catch (Exception e) {
                Log.w(ToolbarElement.class.getName(), "Nieobslugiwany typ elementu");
            }
        }

        if(element.hasAttribute("id")) {
            this.id = element.getAttribute("id");
        }

        if(element.hasAttribute("mode")) {
            this.mode = element.getAttribute("mode");
        }
    }

    public ToolbarElementType getType() {
        return type;
    }

    public void setType(ToolbarElementType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
