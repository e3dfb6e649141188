package telnolor.jaxmpp.core.client.xmpp.modules.presence;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.observer.EventType;
import telnolor.jaxmpp.core.client.observer.Observable;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Presence;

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
		fireEvent(ContactChangedPresence, new PresenceEvent(new Presence(element)));
	}

}
