package encounter.xmpp;

import static org.junit.Assert.assertEquals;

import encounter.util.Config;
import encounter.util.Util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.j2se.JaxmppTest.Peer;

/** The room clients against scripted servers on the configured host (127.0.0.2: RoomServer holds 127.0.0.1). */
public class RoomClientsTest {

	private final BlockingQueue<String> logins = new LinkedBlockingQueue<>();

	private final XmppController.MessageReceived listener = new XmppController.MessageReceived() {
		public void MessageGet(MessageModule.MessageEvent msg) {
		}

		public void LoginSuccess() {
			logins.add("in");
		}

		public void PresenceGet(PresenceModule.PresenceEvent msg) {
		}
	};

	private static void has(Element e, String... kv) throws Exception {
		for (int i = 0; i < kv.length; i += 2)
			assertEquals(kv[i], kv[i + 1], e.getAttribute(kv[i]));
	}

	@Test
	public void chatOn5222AsTheUidAndGameOn4525AsSharedUserSendWhatTheServerReads() throws Exception {
		Config.xmpphost = "127.0.0.2";
		Peer chat = new Peer("127.0.0.2", 5222), game = new Peer("127.0.0.2", 4525);
		ChatRoom room = new ChatRoom("9");
		room.setmsgreceived(listener);
		room.createoneclient("9");
		assertEquals("\u00009\u0000123", chat.login());
		assertEquals("127.0.0.2", chat.open.getAttribute("to"));
		assertEquals("in", logins.poll(10, TimeUnit.SECONDS));
		GameXmpp gx = new GameXmpp();
		gx.setmsgreceived(listener);
		gx.createoneclient();
		assertEquals("\u0000123\u0000123", game.login());
		assertEquals("in", logins.poll(10, TimeUnit.SECONDS));

		room.haslatroom(31.5f, 116.25f);
		has(chat.next(), "haslatroom", "haslatroom", "lat", "31.5", "lng", "116.25");
		room.addroom("9", 9);
		has(chat.next(), "addroom", "9", "uid", "9");
		room.chatroomImg("", "a.jpg", "甲+", "9", "http://h/licons/bwz3.jpg");
		Element m = chat.next();
		has(m, "type", "roomchat", "roomname", "9", "name", Util.toURLEncoded("甲+"), "img", "a.jpg", "pic", "http://h/licons/bwz3.jpg");
		assertEquals("", new Message(m).getBody());

		gx.enterroom("9", 3, "玩家 乙&");
		Element p = game.next();
		has(p, "enterroom", "9", "uid", "3");
		assertEquals("玩家 乙&", Util.toURLDecoded(p.getAttribute("uname")));
		gx.readygame("9", "3", "a.jpg", "乙");
		has(game.next(), "readygame", "readygame", "roomname", "9", "name", "3", "sname", Util.toURLEncoded("乙"));
		gx.vote(1, 0, "9");
		has(game.next(), "roomname", "9", "index", "1", "vote", "0");
		gx.roomImgchat("2号", "a.jpg", "a+b%", "http://h/p.jpg", "9");
		p = game.next();
		has(p, "roomchat", "roomchat", "roomname", "9", "pic", "http://h/p.jpg");
		assertEquals("2号|a+b%", Util.toURLDecoded(p.getAttribute("name")) + "|" + Util.toURLDecoded(p.getAttribute("body")));
	}
}
