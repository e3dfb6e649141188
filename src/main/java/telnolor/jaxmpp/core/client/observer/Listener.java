package telnolor.jaxmpp.core.client.observer;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;

public interface Listener<E> {

	void handleEvent(E be) throws JaxmppException;

}
