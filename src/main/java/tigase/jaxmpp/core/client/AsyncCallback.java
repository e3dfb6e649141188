package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

/**
 * Answer to an iq written with PacketWriter.write(stanza, callback): the iq result or error that
 * carries the same id.
 */
public interface AsyncCallback {

	void onSuccess(Element response) throws JaxmppException;

	void onError(Element response) throws JaxmppException;

}
