/*
 * Sends room actions to a chat server through an XmppController on port 5222. Room actions such as
 * entering, leaving, creating or querying a room go out as Presence stanzas, with the action named
 * by a custom attribute and the room and user id as values. Chat text goes out as a Message with
 * type "roomchat". Call setmsgreceived before createoneclient, because the receiver is copied into
 * the controller when it is created. Every send method uses mController, so createoneclient must
 * run first. An XMLException is printed and the stanza is dropped.
 */
package encounter.xmpp;

import encounter.util.Util;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class ChatRoom {
	private XmppController mController;

	private XmppController.MessageReceived msgreceived;

	/**
	 * uids is ignored here; the login id is passed to createoneclient instead.
	 */
	public ChatRoom(final String uids) {
		
	}
	public void createoneclient(String uids)
	{
		// Each call builds a new controller and starts a new login. The fixed password is "123".
		mController = new XmppControllerImpl(5222);
		mController.setmsgreceived(msgreceived);
		mController.login(uids, "123");
	}
   public void setmsgreceived(XmppController.MessageReceived msgreceived)
   {
	   this.msgreceived=msgreceived;
   }
	private static ChatRoom gxInstance = null;

	public void gooutroom(String roomname, int uid) {
		try {
			Presence p = Presence.create();
			p.setAttribute("goout", roomname);
			p.setAttribute("uid", String.valueOf(uid));
			mController.sendPresence(p);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

	public void enterroom(String roomname, int uid) {
		try {
			Presence p = Presence.create();
			p.setAttribute("enterroom", roomname);
			p.setAttribute("uid", String.valueOf(uid));
			mController.sendPresence(p);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

	public void addroom(String roomname, int uid) {
		try {
			Presence p = Presence.create();
			p.setAttribute("addroom", roomname);
			p.setAttribute("uid", String.valueOf(uid));
			mController.sendPresence(p);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

	public void hasroom(String str) {
		try {
			Presence p = Presence.create();
			p.setAttribute("hasroom", "hasroom");
			p.setAttribute("roomname", str);
			mController.sendPresence(p);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is sent as is; only the display name is URL-encoded.
	 */
	public void chatroom(String msgstr, String img, String name, String roomname) {
		try {
			Message m = Message.create();
			m.setBody(msgstr);
			m.setAttribute("name", Util.toURLEncoded(name));
			m.setAttribute("img", img);
			m.setAttribute("type", "roomchat");
			m.setAttribute("roomname", roomname);
			// sendPresence accepts any Stanza, so Message stanzas go through it too.
			mController.sendPresence(m);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

	public void chatroomImg(String msgstr, String img, String name,
			String roomname, String picimg) {
		try {
			Message m = Message.create();
			m.setBody(msgstr);
			m.setAttribute("name", Util.toURLEncoded(name));
			m.setAttribute("img", img);
			m.setAttribute("type", "roomchat");
			m.setAttribute("roomname", roomname);
			m.setAttribute("pic", picimg);
			mController.sendPresence(m);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Coordinates are sent as decimal strings, so 31.5f becomes "31.5".
	 */
	public void haslatroom(float lat, float lng) {
		try {
			Presence p = Presence.create();
			p.setAttribute("haslatroom", "haslatroom");
			p.setAttribute("lat", String.valueOf(lat));
			p.setAttribute("lng", String.valueOf(lng));
			mController.sendPresence(p);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

	public void addlatroom(float lat, float lng, String roomName) {
		try {
			Presence p = Presence.create();
			p.setAttribute("addlatroom", roomName);
			p.setAttribute("lat", String.valueOf(lat));
			p.setAttribute("lng", String.valueOf(lng));
			mController.sendPresence(p);
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}

}
