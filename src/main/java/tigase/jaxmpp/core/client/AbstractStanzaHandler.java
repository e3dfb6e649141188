/*
 * Runnable base for handling one received stanza. run calls the subclass's process, and on any
 * exception it writes back through the writer the error stanza built by Processor.createError, if
 * one is produced.
 */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public abstract class AbstractStanzaHandler implements Runnable {

	protected final PacketWriter writer;
	protected final Element element;
	protected final SessionObject sessionObject;

	public AbstractStanzaHandler(Element element, PacketWriter writer, SessionObject sessionObject) {
		this.writer = writer;
		this.element = element;
		this.sessionObject = sessionObject;
	}

	@Override
	public void run() {
		try {
			try {
				process();
			} catch (Exception e) {
				e.printStackTrace();
				Element errorResult = Processor.createError(element, e);
				if (errorResult != null) {
					this.writer.write(errorResult);
				}
			}
		}
		catch (JaxmppException e) {
			// The inner block catches every exception from process, so this wraps only a
			// JaxmppException raised while creating or writing the error reply, because run cannot
			// throw checked exceptions.
			throw new RuntimeException(e);
		}
	}

	protected abstract void process() throws XMLException, XMPPException, JaxmppException;

}
