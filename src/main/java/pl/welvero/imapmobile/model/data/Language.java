package pl.welvero.imapmobile.model.data;

import org.w3c.dom.Element;

/**
 * A text in one language, read from a <lang language="xx" label=".."/> element. The id is the
 * language code.
 */
public class Language {

    private String id;
    private String label;

    public Language() {
    }

    public Language(Element element) {
        if (element.hasAttribute("language")) {
            id = element.getAttribute("language");
        }
        if (element.hasAttribute("label")) {
            label = element.getAttribute("label");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
