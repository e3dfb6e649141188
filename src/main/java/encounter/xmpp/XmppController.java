/*
 * Contract used by the room clients: start a login, register one receiver for server events, and
 * send any stanza.
 */
package encounter.xmpp;

import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * 群聊操作接口.
 */
public interface XmppController {

	boolean login(String jid, String password);

	public void setmsgreceived(XmppController.MessageReceived msgreceived);

	/**
	 * Gets connection success, incoming chat messages and contact presence changes.
	 */
	interface MessageReceived {
		void MessageGet(MessageModule.MessageEvent msg);
		void LoginSuccess();
		void PresenceGet(PresenceModule.PresenceEvent msg);
	}

	/**
	 * Takes any Stanza, so callers use it for both Presence and Message.
	 */
	void sendPresence(Stanza m);

}
