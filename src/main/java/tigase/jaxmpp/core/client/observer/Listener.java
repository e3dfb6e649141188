/*
 * Receives events of one type, on the thread that fires them.
 */
package tigase.jaxmpp.core.client.observer;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public interface Listener<E> {

	void handleEvent(E be) throws JaxmppException;

}
