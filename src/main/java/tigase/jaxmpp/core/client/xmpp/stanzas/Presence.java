/*
 * Presence view over an Element; create() starts an empty presence element with no attributes.
 */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Presence extends Stanza {

	public static Presence create() throws XMLException {
		return new Presence(new Element("presence"));
	}

	public Presence(Element element) {
		super(element);
	}

}
