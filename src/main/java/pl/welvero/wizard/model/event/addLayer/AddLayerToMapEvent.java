/*
 * Event of type addLayerToMap whose parameters are a LayerDefinition; the parameters stay null
 * until setParameters is called, and getType always returns the constant below.
 */
package pl.welvero.wizard.model.event.addLayer;

import pl.welvero.wizard.model.event.MessageEvent;

public class AddLayerToMapEvent implements MessageEvent<LayerDefinition> {
    public static final String TYPE = "addLayerToMap";

    @Override
    public String getType() {
        return TYPE;
    }

    private LayerDefinition parameters;

    @Override
    public LayerDefinition getParameters() {
        return parameters;
    }

    public void setParameters(LayerDefinition parameters) {
        this.parameters = parameters;
    }
}
