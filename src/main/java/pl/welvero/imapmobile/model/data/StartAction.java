/*
 * Holds an action id and a once flag read from an XML element's attributes; they stay null and
 * false when the element or attribute is absent.
 */
package pl.welvero.imapmobile.model.data;

import android.util.Log;

import org.w3c.dom.Element;

public class StartAction {

    private String id;
    private boolean once;

    public StartAction(Element element) {

        if (element != null) {

            if (element.hasAttribute("id")) {
                this.id = element.getAttribute("id");
            }
            // once becomes true only for the text "true" in any letter case; absent or other
            // values leave it false.
            if (element.hasAttribute("once")) {
                try {
                    this.once = Boolean.parseBoolean(element.getAttribute("once"));
                } catch (Exception ex) {
                    Log.e(StartAction.class.getName(), "Wrong value for param once");
                }
            }
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }
}
