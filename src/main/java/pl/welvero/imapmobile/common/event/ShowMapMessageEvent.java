package pl.welvero.imapmobile.common.event;

/**
 * A message to show over the map. The type decides how long it stays.
 */
public class ShowMapMessageEvent {

    private final String message;

    private final MessageType type;

    public ShowMapMessageEvent(final String message, final MessageType type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public MessageType getType() {
        return type;
    }
}
