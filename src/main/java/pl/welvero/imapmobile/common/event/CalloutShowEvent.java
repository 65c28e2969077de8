/*
 * Carries what is needed to show a callout at a map Geometry: title, content, image URL and action
 * id, attributes, layer name and a drop-pin flag. Every content constructor chains to the
 * eight-argument one, which fixes progress to false. Only the (Geometry, boolean) constructor sets
 * progress; it also gives an empty attribute map and dropPin true. zoom and scale are the only
 * values that can be changed after construction, and they default to false and 0.
 */
package pl.welvero.imapmobile.common.event;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Event używany do przesyłania informacji o lokalizacji anotacji(callout) Calloutu
 *
 */

public class CalloutShowEvent {

    private final Geometry location;

    private final boolean progress;

    private String content;

    private final Map<String, Object> attributes;

    private final String title;

    private final String imageUrl;

    private final String imageActionId;

    private final String layerName;

    private final boolean dropPin;

    private boolean zoom = false;

    private double scale = 0;

    public boolean isZoom() {
        return zoom;
    }

    public void setZoom(final boolean zoom) {
        this.zoom = zoom;
    }


    /**
     * With only a location, the chain yields null title, content and attributes, and dropPin true.
     */
    public CalloutShowEvent(final Geometry location) {
        this(location, null, null, true);
    }

    public CalloutShowEvent(final Geometry location, final String title, final boolean dropPin) {
        this(location, title, null, dropPin);
    }

    public CalloutShowEvent(final Geometry location, final String title, final String content, final boolean dropPin) {
        this(location, title, content, null, dropPin);
    }

    /**
     * The image URL, image action id and layer name stay null on this path.
     */
    public CalloutShowEvent(final Geometry location, final String title, final String content, final Map<String, Object> attributes, final boolean dropPin) {
        this(location, title, content, null, null, attributes, null, dropPin);
    }

    public CalloutShowEvent(final Geometry location, final String title, final String content, final String imageUrl, final String imageActionId, final Map<String, Object> attributes, final String layerName, final boolean dropPin) {
        this.title = title;
        this.location = location;
        this.content = content;
        this.imageUrl = imageUrl;
        this.imageActionId = imageActionId;
        this.attributes = attributes;
        this.layerName = layerName;
        this.progress = false;
        this.dropPin = dropPin;
    }

    /**
     * Unlike the other constructors, which leave attributes null unless given, this one always
     * supplies a non-null empty map.
     */
    public CalloutShowEvent(final Geometry location, final boolean progress) {
        this.title = null;
        this.location = location;
        this.progress = progress;
        this.attributes = new HashMap<>();
        this.content = null;
        this.imageActionId = null;
        this.imageUrl = null;
        this.layerName = null;
        this.dropPin = true;
    }

    public Geometry getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public boolean isProgress() {
        return progress;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageActionId() {
        return imageActionId;
    }

    public String getLayerName() {
        return layerName;
    }

    public boolean isDropPin() {
        return dropPin;
    }

    public void setScale(final double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }
}
