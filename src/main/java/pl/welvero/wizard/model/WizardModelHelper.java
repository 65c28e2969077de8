/*
 * Converts MessagePayload objects to and from JSON text. Parsing and printing use the goodow Json
 * library, and the field mapping in both directions is delegated to a MessagePayloadConverter.
 */
package pl.welvero.wizard.model;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;

import java.io.IOException;

import pl.welvero.wizard.model.json.MessagePayloadConverter;

public class WizardModelHelper {

    private MessagePayloadConverter converter;

    public WizardModelHelper() {
        converter = new MessagePayloadConverter();
    }

    public MessagePayload fromString(String jsonString) throws IOException {
        JsonElement json = Json.parse(jsonString);
        return converter.fromJson(json);
    }

    public String toString(MessagePayload messagePayload) {
        JsonElement element = converter.toJson(messagePayload);
        return element.toJsonString();
    }

    /**
     * Swaps the converter used by both fromString and toString.
     */
    public void setConverter(MessagePayloadConverter converter) {
        this.converter = converter;
    }
}
