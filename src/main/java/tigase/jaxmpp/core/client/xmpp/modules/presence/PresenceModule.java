/*
 * Listeners register on the instance held by JaxmppCore's modules manager, using addListener with
 * ContactChangedPresence.
 */
package tigase.jaxmpp.core.client.xmpp.modules.presence;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.observer.Observable;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * Incoming presence stanzas: each one fires ContactChangedPresence.
 */
public class PresenceModule extends Observable {

	public static final EventType ContactChangedPresence = new EventType();

	public static class PresenceEvent {

		private final Presence presence;

		public PresenceEvent(Presence presence) {
			this.presence = presence;
		}

		public Presence getPresence() {
			return presence;
		}

	}

	public void process(Element element) throws JaxmppException {
		// The Presence shares the element's attributes and children; listeners run synchronously
		// on the calling thread, in Jaxmpp the reader thread.
		fireEvent(ContactChangedPresence, new PresenceEvent(new Presence(element)));
	}

}
