package pl.welvero.imapmobile.model;

import java.io.Serializable;

/**
 * One entry of the "fields" list of a query response: the field name, its type and its alias.
 */
public class DataField implements Serializable {

    private String name;
    private String type;
    private String alias;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
