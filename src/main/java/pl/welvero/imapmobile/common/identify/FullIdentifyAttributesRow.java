/*
 * Holds one identify result as a service id, a layer id and an attribute map.
 * IdentifyUtils.parseFullIdentifyResultsToAttributes builds it from each results entry that has an
 * attributes object.
 */
package pl.welvero.imapmobile.common.identify;

import java.io.Serializable;
import java.util.Map;

public class FullIdentifyAttributesRow implements Serializable {
    private String serviceId;
    private String layerId;
    private Map<String, Object> attributes;

    public FullIdentifyAttributesRow(String serviceId, String layerId, Map<String, Object> attributes) {
        this.serviceId = serviceId;
        this.layerId = layerId;
        this.attributes = attributes;
    }

    public String getServiceId() { return serviceId; }
    public String getLayerId() { return layerId; }
    public Map<String, Object> getAttributes() { return attributes; }
}
