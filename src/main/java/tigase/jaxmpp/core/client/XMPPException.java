package tigase.jaxmpp.core.client;

/**
 * A stanza that cannot be served; the message is the name of the stanza error condition
 * (RFC 6120, 8.3.3) that Processor.createError answers with.
 */
public class XMPPException extends Exception {

	public XMPPException(String condition) {
		super(condition);
	}

}
