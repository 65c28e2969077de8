/*
 * Keeps one wizard conversation's state between calls and exchanges it with the service. Each send
 * wraps the current state and a list of events in a MessagePayload and posts it via WizardClient.
 * The stored state is then replaced with the reply's state, and the reply's events are passed to
 * the caller. The language and client id set beforehand go into every request through the shared
 * RequestMetadata. The state can be saved to a JSON string and restored from one, so a
 * conversation can continue in a new instance.
 */
package pl.welvero.wizard.client;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.welvero.wizard.model.MessagePayload;
import pl.welvero.wizard.model.State;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.action.Action;
import pl.welvero.wizard.model.event.action.ActionEvent;
import pl.welvero.wizard.model.json.StateConverter;

public class WizardInstance {

    private final String wizardId;
    private WizardClient client;
    private RequestMetadata requestMetadata;
    /**
     * Null until a reply arrives or a state is restored; it is sent as-is with every request.
     */
    private State currentState;


    public WizardInstance(String serviceUrl, String wizardId, HttpHelper httpHelper) {
        this.wizardId = wizardId;
        client = new WizardClient(serviceUrl, wizardId, httpHelper);
        // Created empty so that setLang and setClientId can fill it before the first request.
        requestMetadata = new RequestMetadata();
    }

    public WizardInstance setLang(String lang){
        requestMetadata.setLang(lang);
        return this;
    }

    public WizardInstance setClientId(String clientId){
        requestMetadata.setClientId(clientId);
        return this;
    }

    public void start(final WizardEventsResponseCallback callback) throws WizardClientException {
        // Sends the current state, which is null on a fresh instance, with no events.
        sendEvents(new ArrayList<MessageEvent>(), callback);
    }

    public void startWithData(Map<String, Object> data, final WizardEventsResponseCallback callback) throws WizardClientException {
        List<MessageEvent> events = new ArrayList<>();
        ActionEvent actionEvent = new ActionEvent();
        Action action = new Action();
        // Starting with data is sent as a single action event whose action id is init and which
        // carries the form data.
        action.setActionId("init");
        action.setFormData(data);
        actionEvent.setParameters(action);
        events.add(actionEvent);
        sendEvents(events, callback);
    }

    public void sendEvents(List<MessageEvent> events, final WizardEventsResponseCallback callback) throws WizardClientException {
        MessagePayload payload = new MessagePayload();
        payload.setState(currentState);
        payload.setEvents(events);
        client.invoke(payload, requestMetadata, new WizardPayloadResponseCallback() {
            @Override
            public void onPayloadReceived(MessagePayload responsePayload) throws WizardClientException {
                // The state is replaced before the caller's callback runs, so getCurrentStepId
                // already reflects the reply inside it; a reply without a state sets it back to
                // null.
                currentState = responsePayload.getState();
                callback.onEventsReceived(responsePayload.getEvents());
            }
        });
    }

    public String getCurrentStepId(){
        return currentState!=null ? currentState.getId() : null;
    }

    public String stateToString() {
        // Null when no state is held, and also null if the converter yields no element.
        if(currentState==null) return null;
        StateConverter converter = new StateConverter();
        JsonElement element = converter.toJson(currentState);
        String s = null;
        if(element!=null) s = element.toJsonString();
        return s;
    }

    public void stateFromString(String s){
        // Cleared first, so a null or empty string, or one that does not parse to a JsonElement,
        // leaves the instance with no state.
        currentState = null;
        if(s==null || s.isEmpty()) return;
        StateConverter converter = new StateConverter();
        Object object = Json.parse(s);
        if(object instanceof JsonElement){
            currentState = converter.fromJson((JsonElement)object);
        }
    }
}
