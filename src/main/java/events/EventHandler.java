package events;

/**
 * Holds the object whose events it handles.
 */
public class EventHandler {
    private final Object target;

    public EventHandler(Object target) {
        // The handled object, fixed once at construction.
        this.target = target;
    }
}
