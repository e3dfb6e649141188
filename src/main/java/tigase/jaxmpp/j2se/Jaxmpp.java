/*
 * Two threads share this object: the one in login and the reader thread. The socket and writer are
 * guarded by the Jaxmpp monitor, the pending iq callbacks by the map's own lock. Outgoing stanzas
 * go through the PacketWriter, which serializes and flushes them; an iq sent with a callback gets
 * an id, and its answer is matched by that id on the reader thread. Bind and session are chained
 * callbacks, so Connected fires only after both answers arrive, and any failure in login or
 * reading closes the socket.
 */
package tigase.jaxmpp.j2se;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import tigase.jaxmpp.core.client.AbstractStanzaHandler;
import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.PacketWriter;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.factory.UniversalFactory;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.StreamParser;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

/**
 * XMPP client over a TCP socket. login() opens the stream, authenticates with SASL PLAIN (the
 * local part of userBareJid and password), restarts the stream, binds a resource and starts the
 * session, then fires Connected. From then on a reader thread hands every incoming stanza to an
 * AbstractStanzaHandler; listeners are called on that thread.
 */
public class Jaxmpp extends JaxmppCore {

	private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";

	/**
	 * Filled by the writer and drained by dispatch, which removes each entry so an id is answered
	 * at most once.
	 */
	private final Map<String, AsyncCallback> callbacks = new HashMap<String, AsyncCallback>();

	/**
	 * Changed only inside nextId, under the Jaxmpp monitor.
	 */
	private int lastId = 0;

	private Socket socket;

	/**
	 * Null while disconnected, so writeRaw can refuse to write.
	 */
	private Writer out;

	private final PacketWriter writer = new PacketWriter() {

		@Override
		public void write(Element stanza) throws JaxmppException {
			writeRaw(stanza.getAsString());
		}

		@Override
		public void write(Element stanza, AsyncCallback asyncCallback) throws JaxmppException {
			// A caller's id is kept; otherwise a fresh one such as jx1, then jx2, is set so the
			// answer can be matched.
			String id = stanza.getAttribute("id");
			if (id == null) {
				id = nextId();
				stanza.setAttribute("id", id);
			}
			// The callback is stored before the stanza goes out, so a quick answer on the reader
			// thread already finds it.
			synchronized (callbacks) {
				callbacks.put(id, asyncCallback);
			}
			write(stanza);
		}
	};

	/**
	 * Connects and authenticates; returns once the reader thread runs. Connected follows from
	 * that thread when the session is up.
	 */
	public void login() throws JaxmppException {
		BareJID jid = sessionObject.getUserProperty("userBareJid");
		String password = sessionObject.getUserProperty("password");
		String domain = sessionObject.getUserProperty("domainName");
		// Without domainName the domain comes from the JID; a bare id with no '@' then gives null.
		if (domain == null)
			domain = jid.getDomain();
		// A resolver must be registered in UniversalFactory under DnsResolver's class name before
		// login; createInstance returns null when none is.
		SocketConnector.DnsResolver resolver = UniversalFactory.createInstance(SocketConnector.DnsResolver.class.getName());
		InetSocketAddress address = resolver.resolve(domain);
		try {
			Socket s = new Socket(address.getAddress(), address.getPort());
			// Published under the monitor that writeRaw and disconnect use.
			synchronized (this) {
				socket = s;
				out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			}
			// This thread reads through the parser until startReader hands it to the reader
			// thread.
			StreamParser parser = new StreamParser(new BufferedReader(new InputStreamReader(s.getInputStream(),
					StandardCharsets.UTF_8)));
			// The first stream must announce features before authentication.
			openStream(domain, parser);

			Element auth = new Element("auth");
			auth.setAttribute("xmlns", SASL_NS);
			auth.setAttribute("mechanism", "PLAIN");
			// SASL PLAIN message: empty authorization id, NUL, local part, NUL, password; its
			// UTF-8 bytes in Base64 become the element's text.
			String plain = "\0" + jid.getLocalpart() + "\0" + password;
			auth.setValue(Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)));
			writer.write(auth);
			// Read on this thread; anything but success, including failure or end of input, aborts
			// login.
			Element answer = parser.next();
			if (answer == null || !answer.getName().equals("success"))
				throw new JaxmppException("SASL PLAIN refused for " + jid);

			// After success the stream is reopened on the same socket and parser and must announce
			// features again.
			openStream(domain, parser);
			// The reader must run before bind, since bind and session answers reach their
			// callbacks only through dispatch on that thread.
			startReader(parser);
			// Only sends; login returns without waiting for the answers.
			bind();
		} catch (IOException e) {
			// Each failure closes the socket before rethrowing; IO errors are wrapped.
			disconnect();
			throw new JaxmppException(e);
		} catch (JaxmppException e) {
			disconnect();
			throw e;
		}
	}

	public void send(Stanza stanza) throws JaxmppException {
		writer.write(stanza);
	}

	/**
	 * Writes the opening header, then expects the server's root tag and a stream:features child,
	 * whose content is not inspected.
	 */
	private void openStream(String domain, StreamParser parser) throws IOException, JaxmppException {
		writeRaw("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
				+ " xmlns:stream='http://etherx.jabber.org/streams' to='" + domain + "' version='1.0'>");
		parser.readStreamOpen();
		Element features = parser.next();
		if (features == null || !features.getName().equals("stream:features"))
			throw new JaxmppException("no stream features");
	}

	private void bind() throws JaxmppException {
		Element iq = new Element("iq");
		iq.setAttribute("type", "set");
		Element bind = new Element("bind");
		bind.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
		iq.addChild(bind);
		// The session iq is sent only from the bind answer, and Connected fires only from the
		// session answer; Step supplies the error path.
		writer.write(iq, new Step() {
			@Override
			public void onSuccess(Element response) throws JaxmppException {
				Element iq = new Element("iq");
				iq.setAttribute("type", "set");
				Element session = new Element("session");
				session.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
				iq.addChild(session);
				writer.write(iq, new Step() {
					@Override
					public void onSuccess(Element response) throws JaxmppException {
						// Runs on the reader thread, so Connected listeners are called there.
						fireEvent(Connected, new JaxmppEvent());
					}
				});
			}
		});
	}

	/**
	 * A step of session setup: an error answer ends the connection.
	 */
	private abstract class Step implements AsyncCallback {
		@Override
		public void onError(Element response) throws JaxmppException {
			// The socket is closed before the exception leaves, whatever the caller does with it.
			disconnect();
			throw new JaxmppException("session setup refused: " + response.getAsString());
		}
	}

	private void startReader(final StreamParser parser) {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Element element;
					// Runs until the root closes or input ends, when next returns null; stanzas
					// are handled one at a time on this thread.
					while ((element = parser.next()) != null) {
						new AbstractStanzaHandler(element, writer, sessionObject) {
							@Override
							protected void process() throws XMLException, XMPPException, JaxmppException {
								// Each stanza reaches dispatch through the handler's process hook.
								dispatch(element);
							}
						}.run();
					}
				} catch (Exception e) {
					// Errors after disconnect, such as reading a closed socket, are not printed;
					// only those while connected are.
					if (isConnected())
						e.printStackTrace();
				} finally {
					// Whatever ends the loop closes the connection; disconnect does nothing when
					// already closed.
					disconnect();
				}
			}
		}, "jaxmpp-reader");
		// Daemon, so an open connection does not keep the process alive.
		reader.setDaemon(true);
		reader.start();
	}

	private void dispatch(Element element) throws XMLException, XMPPException, JaxmppException {
		if (element.getName().equals("iq")) {
			String type = element.getAttribute("type");
			// iq results and errors are answers: the callback under their id is removed and
			// called; an answer with no pending id is dropped.
			if ("result".equals(type) || "error".equals(type)) {
				AsyncCallback callback;
				synchronized (callbacks) {
					callback = callbacks.remove(element.getAttribute("id"));
				}
				if (callback == null)
					return;
				if ("result".equals(type))
					callback.onSuccess(element);
				else
					callback.onError(element);
				return;
			}
		}
		// Everything else, iq get and set included, goes to JaxmppCore.process.
		process(element);
	}

	private synchronized String nextId() {
		// Pre-increment, so the first id is jx1.
		return "jx" + (++lastId);
	}

	private void writeRaw(String data) throws JaxmppException {
		synchronized (this) {
			// Fails before login opens the socket and after disconnect.
			if (out == null)
				throw new JaxmppException("not connected");
			try {
				out.write(data);
				// Flushed per stanza so each is sent at once instead of waiting in the writer's
				// buffer.
				out.flush();
			} catch (IOException e) {
				throw new JaxmppException(e);
			}
		}
	}

	private synchronized boolean isConnected() {
		return socket != null;
	}

	private synchronized void disconnect() {
		// A repeated call returns at once.
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
		}
		// Clearing both makes isConnected false and writeRaw refuse later writes.
		socket = null;
		out = null;
	}

}
