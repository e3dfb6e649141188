/*
 * Listeners are kept per event type in registration order; addListener and the snapshot in
 * fireEvent share this object's lock.
 */
package tigase.jaxmpp.core.client.observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * Listeners by event type; events are delivered on the thread that fires them.
 */
public class Observable {

	private final Map<EventType, List<Listener<?>>> listeners = new HashMap<EventType, List<Listener<?>>>();

	public synchronized void addListener(EventType type, Listener<?> listener) {
		List<Listener<?>> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<Listener<?>>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	@SuppressWarnings("unchecked")
	protected void fireEvent(EventType type, Object event) throws JaxmppException {
		List<Listener<?>> list;
		synchronized (this) {
			List<Listener<?>> l = listeners.get(type);
			if (l == null)
				return;
			// Listeners run on a copy, outside the lock, so one may add listeners; those added
			// during delivery hear only later events.
			list = new ArrayList<Listener<?>>(l);
		}
		// An exception from one listener stops the rest and reaches the caller of fireEvent.
		for (Listener<?> listener : list) {
			((Listener<Object>) listener).handleEvent(event);
		}
	}

}
