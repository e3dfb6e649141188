package tigase.jaxmpp.core.client.observer;

/**
 * Identifies one kind of event (compared by identity).
 */
public final class EventType {
}
