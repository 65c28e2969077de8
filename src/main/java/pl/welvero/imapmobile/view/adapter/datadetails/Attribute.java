package pl.welvero.imapmobile.view.adapter.datadetails;

import java.io.Serializable;

/**
 * One attribute of a queried object, as a name and its value in text form.
 */
public class Attribute implements Serializable {

    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
