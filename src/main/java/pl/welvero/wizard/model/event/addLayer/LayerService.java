/*
 * Plain mutable holder for the service part of a layer definition, filled through its setters and
 * read back through its getters. Nothing is parsed, checked, trimmed or copied on the way in or
 * out, so every value comes back exactly as it was set.
 */
package pl.welvero.wizard.model.event.addLayer;

/**
 * The map service of a layer definition: where it is, how it is labelled and how its callouts
 * read. All fields start null, and secured starts false.
 */
public class LayerService {

    private String label;
    private String description;
    private String mapId;
    private String url;
    private String where;
    private String type;
    private String format;
    /**
     * A primitive, so an unset flag reads false rather than null, and a reader cannot tell "never
     * set" from "set to false".
     */
    private boolean secured;
    private String calloutTitleTemplate;
    private String calloutDetailTemplate;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Kept as the given text; this holder neither parses the URL nor checks that it is well
     * formed.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isSecured() {
        return secured;
    }

    /**
     * The parameter is a primitive, so a caller that passes a null Boolean throws
     * NullPointerException on unboxing before this runs.
     */
    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public String getCalloutTitleTemplate() {
        return calloutTitleTemplate;
    }

    public void setCalloutTitleTemplate(String calloutTitleTemplate) {
        this.calloutTitleTemplate = calloutTitleTemplate;
    }

    public String getCalloutDetailTemplate() {
        return calloutDetailTemplate;
    }

    public void setCalloutDetailTemplate(String calloutDetailTemplate) {
        this.calloutDetailTemplate = calloutDetailTemplate;
    }
}
