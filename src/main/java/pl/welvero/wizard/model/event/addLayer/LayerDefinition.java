/*
 * Parameters of an addLayerToMap event that group a LayerService, a renderer string and
 * LayerAdditionalData. All three start null and are filled only through the setters.
 */
package pl.welvero.wizard.model.event.addLayer;

import pl.welvero.wizard.model.event.EventParameters;

public class LayerDefinition implements EventParameters {

    private LayerService service;
    private String renderer;
    /**
     * Null until set, even though the values list inside a new LayerAdditionalData starts empty.
     */
    private LayerAdditionalData additionalData;

    public LayerService getService() {
        return service;
    }

    public void setService(LayerService service) {
        this.service = service;
    }

    public String getRenderer() {
        return renderer;
    }

    public void setRenderer(String renderer) {
        this.renderer = renderer;
    }

    public LayerAdditionalData getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(LayerAdditionalData additionalData) {
        this.additionalData = additionalData;
    }
}
