/*
 * Game-room client over XMPP on port 4525. It always logs in with jid "123" and password "123". As
 * in ChatRoom, setmsgreceived must come before createoneclient, because the receiver is copied
 * when the controller is built. Every action is a Presence stanza: an attribute names the action,
 * and roomname, uid or coordinates carry the data. Chat differs from ChatRoom: the text goes in a
 * URL-encoded "body" attribute of a Presence, not in a Message body. Each method catches Exception
 * and drops it silently. That includes the NullPointerException thrown when createoneclient has
 * not run, so a failed send leaves no trace.
 */
package encounter.xmpp;

import encounter.util.Util;

import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class GameXmpp {
	private XmppController mController;

	private XmppController.MessageReceived msgreceived;

	private static GameXmpp gxInstance = null;

	public void createoneclient() {
		// A new controller and connection are made on every call.
		mController = new XmppControllerImpl(4525);
		mController.setmsgreceived(msgreceived);
		mController.login("123", "123");
	}

	public void setmsgreceived(XmppController.MessageReceived msgreceived) {
		this.msgreceived = msgreceived;
	}

	public void addroom(String roomName, int uid) {
		try {
			Presence p = Presence.create();
			p.setAttribute("uid", String.valueOf(uid));
			p.setAttribute("addroom", roomName);
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	public void enterroom(String roomName, int uid, String uname) {
		try {
			Presence p = Presence.create();
			p.setAttribute("uid", String.valueOf(uid));
			p.setAttribute("enterroom", roomName);
			p.setAttribute("uname", Util.toURLEncoded(uname));
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	public void gooutroom(String roomName, int uid, String name) {
		try {
			Presence p = Presence.create();
			p.setAttribute("uid", String.valueOf(uid));
			p.setAttribute("goout", roomName);
			p.setAttribute("name", Util.toURLEncoded(name));
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	/**
	 * Only sname is URL-encoded; name and img are sent as given.
	 */
	public void readygame(String roomName, String name, String img, String sname) {
		try {
			Presence p = Presence.create();
			p.setAttribute("name", name);
			p.setAttribute("roomname", roomName);
			p.setAttribute("readygame", "readygame");
			p.setAttribute("img", img);
			p.setAttribute("sname", Util.toURLEncoded(sname));
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	// 游戏开始
	public void gamestart(String roomname) {
		try {
			Presence p = Presence.create();
			p.setAttribute("roomname", roomname);
			p.setAttribute("gamestart", "gamestart");
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	/**
	 * Both indices are sent as decimal strings, so 3 becomes "3".
	 */
	public void vote(int index, int voteindex, String roomname) {
		try {
			Presence p = Presence.create();
			p.setAttribute("roomname", roomname);
			p.setAttribute("index", String.valueOf(index));
			p.setAttribute("vote", String.valueOf(voteindex));
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	public void roomchat(String name, String img, String msg, String roomname) {
		try {
			Presence p = Presence.create();
			p.setAttribute("roomname", roomname);
			p.setAttribute("roomchat", "roomchat");
			p.setAttribute("name", Util.toURLEncoded(name));
			p.setAttribute("img", img);
			p.setAttribute("body", Util.toURLEncoded(msg));
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	/**
	 * The message is encoded before it is set; pic is passed unencoded.
	 */
	public void roomImgchat(String name, String img, String msg, String pic,
			String roomname) {
		try {
			Presence p = Presence.create();
			p.setAttribute("roomname", roomname);
			p.setAttribute("roomchat", "roomchat");
			p.setAttribute("name", Util.toURLEncoded(name));
			p.setAttribute("img", img);
			msg = Util.toURLEncoded(msg);
			p.setAttribute("pic", pic);
			p.setAttribute("body", msg);
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	public void hasroom(String str) {
		try {
			Presence p = Presence.create();
			p.setAttribute("roomname", str);
			p.setAttribute("hasroom", "hasroom");
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	/**
	 * Floats are turned into strings with String.valueOf, so 120.25f becomes "120.25".
	 */
	public void haslatroom(float lat, float lng) {
		try {
			Presence p = Presence.create();
			p.setAttribute("lat", String.valueOf(lat));
			p.setAttribute("lng", String.valueOf(lng));
			p.setAttribute("haslatroom", "haslatroom");
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}

	public void addlatroom(String roomName, float lat, float lng) {
		try {
			Presence p = Presence.create();
			p.setAttribute("addlatroom", roomName);
			p.setAttribute("uid", roomName);
			p.setAttribute("lat", String.valueOf(lat));
			p.setAttribute("lng", String.valueOf(lng));
			mController.sendPresence(p);
		} catch (Exception e) {
		}
	}
}
