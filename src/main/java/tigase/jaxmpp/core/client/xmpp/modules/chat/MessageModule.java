/*
 * Listeners register on the instance held by JaxmppCore's modules manager, using addListener with
 * MessageReceived.
 */
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.observer.Observable;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Incoming message stanzas: each one fires MessageReceived.
 */
public class MessageModule extends Observable {

	public static final EventType MessageReceived = new EventType();

	public static class MessageEvent {

		private final Message message;

		public MessageEvent(Message message) {
			this.message = message;
		}

		public Message getMessage() {
			return message;
		}

	}

	public void process(Element element) throws JaxmppException {
		// The Message shares the element's attributes and children, and listeners run
		// synchronously on the calling thread, in Jaxmpp the reader thread.
		fireEvent(MessageReceived, new MessageEvent(new Message(element)));
	}

}
