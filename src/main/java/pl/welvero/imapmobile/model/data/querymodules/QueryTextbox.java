/*
 * Concrete QueryModule adding no state; the base constructor reads its whole element.
 */
package pl.welvero.imapmobile.model.data.querymodules;

import org.w3c.dom.Element;

public class QueryTextbox extends QueryModule {
    private static final long serialVersionUID = 1L;

    public QueryTextbox(Element element) {
        super(element);
    }

}
