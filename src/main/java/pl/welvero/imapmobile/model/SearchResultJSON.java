/*
 * Search result that also carries raw JSON attributes; the field is transient, so it is null after
 * the result is deserialized.
 */
package pl.welvero.imapmobile.model;

import org.json.JSONObject;

public class SearchResultJSON extends SearchResult {

    private static final long serialVersionUID = 1L;

    private transient JSONObject attributes;

    public JSONObject getAttributes() {
        return attributes;
    }

    public void setAttributes(JSONObject attributes) {
        this.attributes = attributes;
    }
}
