/*
 * Checked failure of client operations, built from a message or a cause.
 */
package tigase.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {

	public JaxmppException(String message) {
		super(message);
	}

	public JaxmppException(Throwable cause) {
		super(cause);
	}

}
