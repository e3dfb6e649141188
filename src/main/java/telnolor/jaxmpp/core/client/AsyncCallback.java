package telnolor.jaxmpp.core.client;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;

/**
 * Answer to an iq written with PacketWriter.write(stanza, callback): the iq result or error that
 * carries the same id.
 */
public interface AsyncCallback {

	void onSuccess(Element response) throws JaxmppException;

	void onError(Element response) throws JaxmppException;

}
