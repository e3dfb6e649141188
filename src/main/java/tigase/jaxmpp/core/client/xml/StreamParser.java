/*
 * All input goes through read and peek, which hold one character of lookahead so the parser can
 * inspect the character after '<' without consuming it. readStreamOpen must be called once before
 * next; each next call then builds one complete child, recursively, through readStartTag and
 * readContent. readStartTag reports through the emptyTag field whether the tag closed itself, and
 * callers must check it before another tag is read.
 */
package tigase.jaxmpp.core.client.xml;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads an XMPP stream: the opening tag of the root (stream:stream), then its children one
 * complete element at a time. Enough XML for XMPP: tags, attributes, text and the predefined and
 * numeric entities; the XML declaration is skipped.
 */
public class StreamParser {

	private final Reader in;
	/**
	 * -2 means nothing is held; -1 cannot serve, being Reader's end-of-input value.
	 */
	private int peeked = -2;
	/**
	 * Set by every readStartTag call and read right after it, before any other tag is parsed.
	 */
	private boolean emptyTag;

	public StreamParser(Reader in) {
		this.in = in;
	}

	/**
	 * Reads up to and including the root's start tag and returns it without content.
	 */
	public Element readStreamOpen() throws IOException, XMLException {
		while (true) {
			int c = skipSpace();
			if (c == -1)
				throw new XMLException("stream ended");
			if (c != '<')
				throw new XMLException("text outside of the stream");
			// The XML declaration or any other processing instruction is skipped and the loop
			// looks for the next tag.
			if (peek() == '?') {
				skipPast("?>");
				continue;
			}
			// Only the root's start tag is consumed; its content stays in the input for next.
			return readStartTag();
		}
	}

	/**
	 * The next child of the root, complete; null when the root is closed or the input ends.
	 */
	public Element next() throws IOException, XMLException {
		while (true) {
			int c = skipSpace();
			if (c == -1)
				return null;
			if (c != '<')
				throw new XMLException("text between stanzas");
			int p = peek();
			// A closing tag here ends the root; its name is read but not compared.
			if (p == '/') {
				read();
				readName();
				expect('>');
				return null;
			}
			if (p == '?') {
				skipPast("?>");
				continue;
			}
			Element e = readStartTag();
			// A self-closed stanza such as <presence/> has no content to read.
			if (!emptyTag)
				readContent(e);
			return e;
		}
	}

	private void readContent(Element e) throws IOException, XMLException {
		StringBuilder text = new StringBuilder();
		// Text is stored only when no child element was read: for <a>x<b/></a>, a gets no value.
		boolean hasChildren = false;
		while (true) {
			int c = read();
			if (c == -1)
				throw new XMLException("stream ended inside <" + e.getName() + ">");
			if (c == '&') {
				text.append(readEntity());
			} else if (c != '<') {
				text.append((char) c);
			} else if (peek() == '/') {
				read();
				String name = readName();
				if (!name.equals(e.getName()))
					throw new XMLException("</" + name + "> closes <" + e.getName() + ">");
				expect('>');
				// For <body></body> the value becomes the empty string rather than null.
				if (!hasChildren)
					e.setValue(text.toString());
				return;
			} else {
				// Each child is complete before it is added, so children keep document order.
				Element child = readStartTag();
				if (!emptyTag)
					readContent(child);
				e.addChild(child);
				hasChildren = true;
			}
		}
	}

	/**
	 * After '<': the name and attributes up to '>' or '/>' (emptyTag tells which).
	 */
	private Element readStartTag() throws IOException, XMLException {
		// Called after '<' has been consumed.
		Element e = new Element(readName());
		while (true) {
			int c = skipSpace();
			// A '/' must be followed by '>', white space allowed between, since expect skips it.
			if (c == '/') {
				expect('>');
				emptyTag = true;
				return e;
			}
			if (c == '>') {
				emptyTag = false;
				return e;
			}
			if (c == -1)
				throw new XMLException("stream ended in a tag");
			// skipSpace already consumed the attribute name's first character, so it is put back
			// in front of the rest.
			StringBuilder att = new StringBuilder().append((char) c);
			att.append(readName());
			if (skipSpace() != '=')
				throw new XMLException("no value for attribute " + att);
			int quote = skipSpace();
			// Either quote may open a value and the same one must close it, so the other kind may
			// appear inside.
			if (quote != '"' && quote != '\'')
				throw new XMLException("unquoted value for attribute " + att);
			StringBuilder val = new StringBuilder();
			while ((c = read()) != quote) {
				if (c == -1)
					throw new XMLException("stream ended in a tag");
				// Entities in values are decoded: a="x&amp;y" gives x&y.
				if (c == '&')
					val.append(readEntity());
				else
					val.append((char) c);
			}
			e.setAttribute(att.toString(), val.toString());
		}
	}

	private String readEntity() throws IOException, XMLException {
		StringBuilder sb = new StringBuilder();
		int c;
		// At most 11 characters may come before ';'; a longer or unterminated entity fails.
		while ((c = read()) != ';') {
			if (c == -1 || sb.length() > 10)
				throw new XMLException("bad entity &" + sb);
			sb.append((char) c);
		}
		String ent = sb.toString();
		if (ent.equals("amp"))
			return "&";
		if (ent.equals("lt"))
			return "<";
		if (ent.equals("gt"))
			return ">";
		if (ent.equals("quot"))
			return "\"";
		if (ent.equals("apos"))
			return "'";
		// &#x26; and &#38; both give &; unparsable digits or a code point outside Unicode raise
		// IllegalArgumentException and end in the error below.
		try {
			if (ent.startsWith("#x"))
				return new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
			if (ent.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(ent.substring(1))));
		} catch (IllegalArgumentException ex) {
		}
		throw new XMLException("bad entity &" + ent + ";");
	}

	private String readName() throws IOException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			int c = peek();
			// The stop character is only peeked, so the caller reads it next.
			if (c == -1 || c == '>' || c == '/' || c == '=' || Character.isWhitespace(c))
				return sb.toString();
			sb.append((char) read());
		}
	}

	private void skipPast(String end) throws IOException, XMLException {
		int matched = 0;
		while (matched < end.length()) {
			int c = read();
			if (c == -1)
				throw new XMLException("stream ended");
			// On a mismatch matching restarts, counting the character if it starts end: with end
			// ?> the input ??> still matches at the final >.
			matched = c == end.charAt(matched) ? matched + 1 : (c == end.charAt(0) ? 1 : 0);
		}
	}

	private void expect(char expected) throws IOException, XMLException {
		int c = skipSpace();
		if (c != expected)
			throw new XMLException("expected '" + expected + "'");
	}

	/**
	 * Skips white space and returns (consumes) the next character.
	 */
	private int skipSpace() throws IOException {
		int c;
		do {
			c = read();
		} while (c != -1 && Character.isWhitespace(c));
		return c;
	}

	private int read() throws IOException {
		// A held character is returned first and cleared.
		if (peeked != -2) {
			int c = peeked;
			peeked = -2;
			return c;
		}
		return in.read();
	}

	private int peek() throws IOException {
		if (peeked == -2)
			peeked = in.read();
		return peeked;
	}

}
