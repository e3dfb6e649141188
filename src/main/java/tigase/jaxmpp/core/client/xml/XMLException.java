/*
 * Malformed or unexpected XML; as a JaxmppException it is caught together with other client
 * failures.
 */
package tigase.jaxmpp.core.client.xml;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMLException extends JaxmppException {

	public XMLException(String message) {
		super(message);
	}

}
