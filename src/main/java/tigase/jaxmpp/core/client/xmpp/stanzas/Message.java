package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Message extends Stanza {

	public static Message create() throws XMLException {
		return new Message(new Element("message"));
	}

	public Message(Element element) {
		super(element);
	}

	/**
	 * The text of the body child; "" for an empty body, null when there is none.
	 */
	public String getBody() throws XMLException {
		Element body = getFirstChild("body");
		if (body == null)
			return null;
		return body.getValue() == null ? "" : body.getValue();
	}

	public void setBody(String body) throws XMLException {
		Element b = getFirstChild("body");
		if (b == null) {
			b = new Element("body");
			addChild(b);
		}
		b.setValue(body);
	}

}
