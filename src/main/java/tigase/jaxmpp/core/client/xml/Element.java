/*
 * Elements form a mutable tree that the parser builds, stanza classes wrap and getAsString writes
 * out. Attributes sit in a LinkedHashMap, so output keeps the order in which they were set or
 * parsed.
 */
package tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: name, attributes in their order, child elements and text. Namespace
 * declarations are plain attributes (xmlns, xmlns:stream) and names keep their prefix.
 */
public class Element {

	private final String name;
	private final Map<String, String> attributes;
	private final List<Element> children;
	private String value;

	public Element(String name) {
		this.name = name;
		this.attributes = new LinkedHashMap<String, String>();
		this.children = new ArrayList<Element>();
	}

	/**
	 * A view of the same element (stanza classes wrap what the parser read).
	 */
	protected Element(Element element) {
		this.name = element.name;
		this.attributes = element.attributes;
		// Attributes and children are shared, so changes through either object show in both; value
		// is copied once, so a later setValue on one is not seen by the other.
		this.children = element.children;
		this.value = element.value;
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String attName) throws XMLException {
		return attributes.get(attName);
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(String attName, String attValue) throws XMLException {
		// This lets callers copy an attribute that may be absent without a check.
		if (attValue == null)
			attributes.remove(attName);
		else
			attributes.put(attName, attValue);
	}

	public String getValue() throws XMLException {
		return value;
	}

	public void setValue(String value) throws XMLException {
		this.value = value;
	}

	public void addChild(Element child) throws XMLException {
		children.add(child);
	}

	/**
	 * First match in insertion order, or null when there is none.
	 */
	public Element getFirstChild(String childName) throws XMLException {
		for (Element child : children) {
			if (child.getName().equals(childName))
				return child;
		}
		return null;
	}

	public String getAsString() throws XMLException {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"");
			escape(sb, a.getValue(), true);
			sb.append('"');
		}
		// No value and no children gives a self-closed tag such as <presence/>; a value of the
		// empty string gives <body></body> instead.
		if (value == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		// Text is written before all children.
		if (value != null)
			escape(sb, value, false);
		for (Element child : children)
			child.write(sb);
		sb.append("</").append(name).append('>');
	}

	/**
	 * Escapes the five special characters, leaving quotes as they are in text, where they need
	 * none: a"b becomes a&quot;b in an attribute and stays a"b in text.
	 */
	static void escape(StringBuilder sb, String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\'':
				sb.append(attribute ? "&apos;" : "'");
				break;
			default:
				sb.append(c);
			}
		}
	}

}
