/*
 * Stand-in for the game's XMPP room server that the chat room (port 5222) and the game room
 * "谁是卧底" (port 4525) talk to through encounter.xmpp (Config.xmpphost). Plain: it accepts any
 * SASL PLAIN login, binds a resource, and answers the room presences and messages that
 * encounter.xmpp.ChatRoom and GameXmpp send with the typed messages that Chat_Room_Activity and
 * Game_Room_Activity read. Rooms live in memory, one set per port, for the life of the JVM.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.StreamParser;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class RoomServer {

	private static boolean started;

	/** Word pairs: the civilians get the first word, the spy the second. */
	private static final String[][] WORDS = { { "饺子", "包子" }, { "眼镜", "墨镜" }, { "牛奶", "豆浆" },
			{ "蝴蝶", "蜜蜂" }, { "火锅", "麻辣烫" }, { "口红", "唇膏" } };

	/** A nearby room is one at most this far away, in metres. */
	private static final double NEAR = 1000;

	/** Listens on 127.0.0.1:5222 (chat rooms) and 127.0.0.1:4525 (game rooms); once per JVM. */
	public static synchronized void start() {
		if (started)
			return;
		new RoomServer(false).listen(5222);
		new RoomServer(true).listen(4525);
		started = true;
	}

	private final boolean game;
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private final Random random = new Random();

	private RoomServer(boolean game) {
		this.game = game;
	}

	private static class Conn {
		final Socket socket;
		final Writer out;
		String jid = "";
		Room room;
		/** Game: the player's name as the app sent it (URL-encoded). */
		String name;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		void send(String data) {
			synchronized (out) {
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					// the client is gone; its reader ends and takes it out of its room
				}
			}
		}
	}

	private static class Room {
		final String name;
		final Conn owner;
		final Float lat, lng;
		final List<Conn> members = new ArrayList<Conn>();
		// game: seats in the order of readiness, the round's words and votes
		final List<Conn> players = new ArrayList<Conn>();
		final List<Integer> alive = new ArrayList<Integer>();
		final Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
		boolean running;
		int spy;
		String[] words;

		Room(String name, Conn owner, Float lat, Float lng) {
			this.name = name;
			this.owner = owner;
			this.lat = lat;
			this.lng = lng;
			members.add(owner);
		}
	}

	private void listen(int port) {
		final ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		daemon(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						}, "room-conn-" + port);
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "room-server-" + port);
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** One client: stream, SASL PLAIN, bind, session, then its stanzas until it closes. */
	private void serve(Socket s) {
		Conn c = null;
		try {
			c = new Conn(s);
			StreamParser parser = new StreamParser(new BufferedReader(new InputStreamReader(s.getInputStream(),
					StandardCharsets.UTF_8)));
			String domain = openStream(c, parser, false);
			String user = "";
			Element e;
			while ((e = parser.next()) != null) {
				String name = e.getName();
				if (name.equals("auth")) {
					String[] plain = new String(Base64.getDecoder().decode(e.getValue()), StandardCharsets.UTF_8)
							.split("\0", -1);
					user = plain.length > 1 ? plain[1] : "";
					c.send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
					openStream(c, parser, true);
				} else if (name.equals("iq")) {
					// Every iq gets an empty type result here, whatever its type or payload. An
					// XMPP server following RFC 6120 instead answers an iq get or set it does not
					// handle with a service-unavailable error.
					Element result = new Element("iq");
					result.setAttribute("type", "result");
					result.setAttribute("id", e.getAttribute("id"));
					if (e.getFirstChild("bind") != null) {
						c.jid = user + "@" + domain + "/" + Integer.toHexString(System.identityHashCode(c));
						Element bind = new Element("bind");
						bind.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
						Element jid = new Element("jid");
						jid.setValue(c.jid);
						bind.addChild(jid);
						result.addChild(bind);
					}
					c.send(result.getAsString());
				} else if (name.equals("presence")) {
					synchronized (this) {
						presence(c, e);
					}
				} else if (name.equals("message")) {
					synchronized (this) {
						message(c, e);
					}
				}
			}
		} catch (Exception ex) {
			// a broken or closed connection ends like a regular one
		} finally {
			if (c != null) {
				synchronized (this) {
					try {
						if (c.room != null)
							leave(c, c.room);
					} catch (XMLException ex) {
					}
				}
			}
			try {
				s.close();
			} catch (IOException ex) {
			}
		}
	}

	private String openStream(Conn c, StreamParser parser, boolean authenticated) throws IOException, XMLException {
		String domain = parser.readStreamOpen().getAttribute("to");
		c.send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
				+ " from='" + domain + "' id='" + Integer.toHexString(random.nextInt()) + "' version='1.0'>"
				+ (authenticated
						? "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
								+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>"
						: "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
								+ "<mechanism>PLAIN</mechanism></mechanisms></stream:features>"));
		return domain;
	}

	private void presence(Conn c, Element p) throws XMLException {
		if (p.getAttribute("hasroom") != null) {
			String found = "";
			for (String uid : p.getAttribute("roomname").split("\\|")) {
				if (rooms.containsKey(uid)) {
					found = uid;
					break;
				}
			}
			send(c, "has", "rm", found);
		} else if (p.getAttribute("haslatroom") != null) {
			send(c, "has", "rm", nearest(Float.parseFloat(p.getAttribute("lat")), Float.parseFloat(p.getAttribute("lng"))));
		} else if (p.getAttribute("addroom") != null) {
			create(c, p.getAttribute("addroom"), null, null);
		} else if (p.getAttribute("addlatroom") != null) {
			create(c, p.getAttribute("addlatroom"), Float.valueOf(p.getAttribute("lat")), Float.valueOf(p.getAttribute("lng")));
		} else if (p.getAttribute("enterroom") != null) {
			Room room = rooms.get(p.getAttribute("enterroom"));
			if (room == null) {
				send(c, "cantjoin");
				return;
			}
			if (c.room != null && c.room != room)
				leave(c, c.room);
			if (!room.members.contains(c))
				room.members.add(c);
			c.room = room;
			c.name = p.getAttribute("uname");
			if (game) {
				for (Conn m : room.members)
					send(m, "enter", "inuname", c.name);
			} else {
				send(c, "enter");
			}
		} else if (p.getAttribute("goout") != null) {
			Room room = rooms.get(p.getAttribute("goout"));
			if (room != null && room.members.contains(c)) {
				if (p.getAttribute("name") != null)
					c.name = p.getAttribute("name");
				leave(c, room);
			}
		} else if (!game) {
			return;
		} else if (p.getAttribute("readygame") != null) {
			ready(c, rooms.get(p.getAttribute("roomname")), p.getAttribute("sname"));
		} else if (p.getAttribute("gamestart") != null) {
			Room room = rooms.get(p.getAttribute("roomname"));
			if (room != null && room.owner == c)
				startGame(room);
		} else if (p.getAttribute("vote") != null) {
			vote(rooms.get(p.getAttribute("roomname")), Integer.parseInt(p.getAttribute("index")),
					Integer.parseInt(p.getAttribute("vote")));
		} else if (p.getAttribute("roomchat") != null) {
			Room room = rooms.get(p.getAttribute("roomname"));
			if (room == null)
				return;
			for (Conn m : room.members) {
				if (m != c)
					send(m, "message", "name", p.getAttribute("name"), "img", p.getAttribute("img"), "pic",
							p.getAttribute("pic"), "body", p.getAttribute("body"));
			}
		}
	}

	/** Chat room text and stickers: to the room's other members. */
	private void message(Conn c, Element m) throws XMLException {
		// A message is never routed to the JID in its to attribute. On the chat port, all but type
		// roomchat are dropped, and on the game port all are dropped, whereas an XMPP server
		// delivers a message to the address it names.
		if (game || !"roomchat".equals(m.getAttribute("type")))
			return;
		Room room = rooms.get(m.getAttribute("roomname"));
		if (room == null)
			return;
		Message in = new Message(m);
		for (Conn to : room.members) {
			if (to != c)
				send(to, "roomchat", "name", m.getAttribute("name"), "img", m.getAttribute("img"), "pic",
						m.getAttribute("pic"), "body", in.getBody());
		}
	}

	private String nearest(float lat, float lng) {
		String found = "";
		double best = NEAR;
		for (Room room : rooms.values()) {
			if (room.lat == null)
				continue;
			double dy = (room.lat - lat) * 111320.0;
			double dx = (room.lng - lng) * 111320.0 * Math.cos(Math.toRadians(lat));
			double d = Math.sqrt(dx * dx + dy * dy);
			if (d <= best) {
				best = d;
				found = room.name;
			}
		}
		return found;
	}

	private void create(Conn c, String name, Float lat, Float lng) throws XMLException {
		if (c.room != null)
			leave(c, c.room);
		Room room = new Room(name, c, lat, lng);
		Room old = rooms.put(name, room);
		if (old != null)
			close(old);
		c.room = room;
		send(c, "create");
	}

	/** The owner's leave closes the room for the others; anyone else's is told to them. */
	private void leave(Conn c, Room room) throws XMLException {
		if (room.owner == c) {
			rooms.remove(room.name);
			room.members.remove(c);
			c.room = null;
			close(room);
			return;
		}
		room.members.remove(c);
		c.room = null;
		int seat = room.players.indexOf(c);
		if (seat >= 0 && room.running) {
			room.alive.remove(Integer.valueOf(seat));
			room.votes.remove(seat);
		} else if (seat >= 0) {
			room.players.remove(seat);
			for (int i = seat; i < room.players.size(); i++)
				seat(room.players.get(i), i, "你现在是" + (i + 1) + "号");
		}
		for (Conn m : room.members)
			send(m, "goout", "outname", c.name);
	}

	private void close(Room room) throws XMLException {
		for (Conn m : room.members) {
			if (m.room == room)
				m.room = null;
			if (m != room.owner)
				send(m, "closed");
		}
	}

	/** A ready player takes the next seat (told with index); the others hear of it. */
	private void ready(Conn c, Room room, String sname) throws XMLException {
		if (room == null || room.running || room.players.contains(c))
			return;
		int seat = room.players.size();
		room.players.add(c);
		if (sname != null)
			c.name = sname;
		seat(c, seat, "你是" + (seat + 1) + "号，已准备");
		for (Conn m : room.members) {
			if (m != c)
				send(m, "message", "name", "", "body", enc((seat + 1) + "号 " + dec(c.name) + " 已准备"));
		}
	}

	/** Tells a player its seat (the only message that carries index). */
	private void seat(Conn c, int seat, String text) throws XMLException {
		send(c, "message", "index", String.valueOf(seat), "name", "", "body", enc(text));
	}

	/** Each ready player gets its seat and word; one random seat gets the other word. */
	private void startGame(Room room) throws XMLException {
		if (room.running || room.players.isEmpty())
			return;
		room.running = true;
		room.words = WORDS[random.nextInt(WORDS.length)];
		room.spy = random.nextInt(room.players.size());
		room.alive.clear();
		room.votes.clear();
		String size = String.valueOf(room.players.size());
		for (int i = 0; i < room.players.size(); i++) {
			room.alive.add(i);
			String word = room.words[i == room.spy ? 1 : 0];
			send(room.players.get(i), "itstart", "size", size, "body",
					"游戏开始，共" + size + "人。你是" + (i + 1) + "号，你的词是：" + word);
		}
	}

	/** When every seat still in play has voted, the most voted seat is out; the room is told. */
	private void vote(Room room, int voter, int target) throws XMLException {
		if (room == null || !room.running || !room.alive.contains(voter) || !room.alive.contains(target))
			return;
		room.votes.put(voter, target);
		if (room.votes.size() < room.alive.size())
			return;
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int top = -1;
		boolean tie = false;
		for (int t : room.votes.values()) {
			int n = counts.containsKey(t) ? counts.get(t) + 1 : 1;
			counts.put(t, n);
		}
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			if (top < 0 || e.getValue() > counts.get(top)) {
				top = e.getKey();
				tie = false;
			} else if (e.getValue().equals(counts.get(top))) {
				tie = true;
			}
		}
		room.votes.clear();
		String text;
		if (tie) {
			text = "投票结果：平票，请重新投票";
		} else if (top == room.spy) {
			text = "投票结果：" + (top + 1) + "号出局，他是卧底！平民胜利。平民词：" + room.words[0] + "，卧底词：" + room.words[1];
		} else {
			room.alive.remove(Integer.valueOf(top));
			if (room.alive.size() <= 2)
				text = "投票结果：" + (top + 1) + "号出局，他不是卧底。卧底（" + (room.spy + 1) + "号）胜利！平民词：" + room.words[0]
						+ "，卧底词：" + room.words[1];
			else
				text = "投票结果：" + (top + 1) + "号出局，他不是卧底，游戏继续";
		}
		if (tie || (top != room.spy && room.alive.size() > 2)) {
			tell(room, text);
			return;
		}
		room.running = false;
		room.players.clear();
		tell(room, text + "。请重新准备");
	}

	private void tell(Room room, String text) throws XMLException {
		for (Conn m : room.members)
			send(m, "message", "name", "", "body", enc(text));
	}

	/** A message to c with type and attributes; the attribute "body" becomes the body. */
	private void send(Conn c, String type, String... attributes) throws XMLException {
		Message m = Message.create();
		m.setAttribute("to", c.jid);
		m.setAttribute("type", type);
		for (int i = 0; i < attributes.length; i += 2) {
			if (attributes[i].equals("body"))
				m.setBody(attributes[i + 1] == null ? "" : attributes[i + 1]);
			else
				m.setAttribute(attributes[i], attributes[i + 1]);
		}
		c.send(m.getAsString());
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	private static String dec(String s) {
		try {
			return s == null ? "" : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

}
