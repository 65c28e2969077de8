package pl.welvero.wizard.model;

import java.util.List;

import pl.welvero.wizard.model.event.MessageEvent;

/**
 * One message in either direction: the wizard state plus an ordered list of events. Both start
 * null.
 */
public class MessagePayload {

    private State state;
    private List<MessageEvent> events;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<MessageEvent> getEvents() {
        return events;
    }

    /**
     * Takes the list itself, not a copy. Accepts both raw event lists and the converter's
     * List&lt;MessageEvent&lt;?&gt;&gt;.
     */
    @SuppressWarnings("unchecked")
    public void setEvents(List<? extends MessageEvent> events) {
        this.events = (List<MessageEvent>) events;
    }
}
