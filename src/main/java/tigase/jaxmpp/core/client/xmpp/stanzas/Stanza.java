package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;

/**
 * A top-level element of the stream: message, presence or iq.
 */
public class Stanza extends Element {

	protected Stanza(String name) {
		super(name);
	}

	protected Stanza(Element element) {
		super(element);
	}

}
