package tigase.jaxmpp.j2se;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.factory.UniversalFactory;
import tigase.jaxmpp.core.client.observer.Listener;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.StreamParser;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

/** The app's XMPP client against a scripted server. */
public class JaxmppTest {

	/** The server's side of one connection at a time; what the client writes is read element by element. */
	public static class Peer {
		private final ServerSocket server;
		private Writer out;
		private StreamParser in;
		public Element open;

		public Peer(String host, int port) throws Exception {
			server = new ServerSocket(port, 5, InetAddress.getByName(host));
			server.setSoTimeout(10000);
		}

		public void accept() throws Exception {
			Socket s = server.accept();
			s.setSoTimeout(10000);
			out = new OutputStreamWriter(s.getOutputStream(), UTF_8);
			in = new StreamParser(new InputStreamReader(s.getInputStream(), UTF_8));
		}

		public void write(String xml) throws Exception {
			out.write(xml);
			out.flush();
		}

		public Element next() throws Exception {
			return in.next();
		}

		public void stream(boolean authed) throws Exception {
			open = in.readStreamOpen();
			write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " id='s1' version='1.0'><stream:features>" + (authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
							: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
					+ "</stream:features>");
		}

		/** Accepts a client and takes it through SASL, bind and session; returns its SASL credentials. */
		public String login() throws Exception {
			accept();
			stream(false);
			Element auth = next();
			assertEquals("PLAIN", auth.getAttribute("mechanism"));
			write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
			stream(true);
			for (String step : new String[] { "bind", "session" }) {
				Element iq = next();
				assertEquals("set", iq.getAttribute("type"));
				assertNotNull(iq.getFirstChild(step));
				write("<iq type='result' id='" + iq.getAttribute("id") + "'/>");
			}
			return new String(Base64.getDecoder().decode(auth.getValue()), UTF_8);
		}
	}

	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

	private Jaxmpp client(int port, String jid) throws Exception {
		UniversalFactory.setSpi(SocketConnector.DnsResolver.class.getName(),
				() -> (SocketConnector.DnsResolver) d -> new InetSocketAddress("127.0.0.1", port));
		Jaxmpp j = new Jaxmpp();
		j.getProperties().setUserProperty("domainName", "rooms.example");
		j.getProperties().setUserProperty("userBareJid", BareJID.bareJIDInstance(jid));
		j.getProperties().setUserProperty("password", "pw");
		j.addListener(Jaxmpp.Connected, e -> events.add("connected"));
		j.getModulesManager().getModule(MessageModule.class).addListener(MessageModule.MessageReceived,
				(Listener<MessageModule.MessageEvent>) e -> events.add(e.getMessage()));
		j.getModulesManager().getModule(PresenceModule.class).addListener(PresenceModule.ContactChangedPresence,
				(Listener<PresenceModule.PresenceEvent>) e -> events.add(e.getPresence()));
		new Thread(() -> {
			try {
				j.login();
			} catch (Exception e) {
				events.add(e);
			}
		}).start();
		return j;
	}

	private Object event() throws InterruptedException {
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void loginIsPlainWithTheLocalPartThenBindAndSessionAndARefusalFails() throws Exception {
		Peer peer = new Peer("127.0.0.1", 0);
		client(peer.server.getLocalPort(), "42@other.example/res");
		assertEquals("\u000042\u0000pw", peer.login());
		assertEquals("rooms.example", peer.open.getAttribute("to"));
		assertEquals("connected", event());

		client(peer.server.getLocalPort(), "43");
		peer.accept();
		peer.stream(false);
		peer.next();
		peer.write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
		assertTrue(event() instanceof JaxmppException);
	}

	@Test
	public void stanzasGoOutWithAttributesAndBodyAndComeInByKind() throws Exception {
		Peer peer = new Peer("127.0.0.1", 0);
		Jaxmpp j = client(peer.server.getLocalPort(), "7");
		peer.login();
		assertEquals("connected", event());

		Presence p = Presence.create();
		p.setAttribute("enterroom", "7");
		p.setAttribute("uname", "a&b<\"c'");
		j.send(p);
		Message m = Message.create();
		m.setAttribute("type", "roomchat");
		m.setBody("1 < 2 & 中文");
		j.send(m);
		Element got = peer.next();
		assertEquals("presence", got.getName());
		assertEquals("7", got.getAttribute("enterroom"));
		assertEquals("a&b<\"c'", got.getAttribute("uname"));
		got = peer.next();
		assertEquals("roomchat", got.getAttribute("type"));
		assertEquals("1 < 2 & 中文", new Message(got).getBody());

		peer.write("<message type='has' rm='5'><body>a &amp; b</body></message><presence a='1'/>"
				+ "<iq type='get' id='q1'><query xmlns='jabber:iq:version'/></iq><message type='create'/>");
		Message in = (Message) event();
		assertEquals("5", in.getAttribute("rm"));
		assertEquals("a & b", in.getBody());
		assertEquals("1", ((Presence) event()).getAttribute("a"));
		Element err = peer.next();
		assertEquals("error", err.getAttribute("type"));
		assertEquals("q1", err.getAttribute("id"));
		assertNotNull(err.getFirstChild("error").getFirstChild("service-unavailable"));
		in = (Message) event();
		assertEquals("create", in.getAttribute("type"));
		assertNull(in.getBody());
	}
}
