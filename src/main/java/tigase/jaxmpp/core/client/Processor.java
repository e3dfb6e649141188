package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Processor {

	/**
	 * The error answer to a stanza whose handling failed: only an iq get/set is answered (RFC 6120,
	 * 8.2.3); for anything else null. The condition is the XMPPException's, else
	 * internal-server-error.
	 */
	public static Element createError(Element element, Exception cause) throws XMLException {
		String type = element.getAttribute("type");
		if (!element.getName().equals("iq") || !("get".equals(type) || "set".equals(type)))
			return null;
		Element result = new Element("iq");
		result.setAttribute("type", "error");
		result.setAttribute("id", element.getAttribute("id"));
		result.setAttribute("to", element.getAttribute("from"));
		Element error = new Element("error");
		error.setAttribute("type", "cancel");
		Element condition = new Element(cause instanceof XMPPException ? cause.getMessage() : "internal-server-error");
		condition.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
		error.addChild(condition);
		result.addChild(error);
		return result;
	}

}
