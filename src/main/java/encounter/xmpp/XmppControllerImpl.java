/*
 * Jaxmpp-backed controller that connects to Config.xmpphost on a fixed port. The constructor
 * registers a DNS resolver factory for that port. It also adds three listeners, for connection,
 * presence change and message received, and each passes its event to msgreceived. The listeners
 * read that field when the event fires, so a receiver set after construction still gets events,
 * and a null receiver means events are dropped. login writes the domain, JID, password and port
 * into the client properties and hands them to LoginPerformer. The controller then counts as used,
 * and a second login throws. sendPresence passes any stanza to the client and swallows every
 * exception.
 */
package encounter.xmpp;

import java.util.HashSet;

import encounter.util.Config;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.factory.UniversalFactory;
import tigase.jaxmpp.core.client.observer.Listener;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.Jaxmpp;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

/**
 * 群聊操作实现.
 */
public class XmppControllerImpl implements XmppController {

	private String mCurrentJid;

	private final Jaxmpp mJaxmpp = new Jaxmpp();

	private final HashSet<Contact> mPresentContacts = new HashSet<Contact>();

	private XmppController.MessageReceived msgreceived;

	private final int port;

	@Override
	public void setmsgreceived(XmppController.MessageReceived msgreceived) {
		this.msgreceived = msgreceived;
	}

	public XmppControllerImpl(final int port) {
		this.port = port;

		// The resolver factory is installed with a static call on UniversalFactory rather than on
		// mJaxmpp, and each resolver is built with this instance's port.
		UniversalFactory.setSpi(SocketConnector.DnsResolver.class.getName(),
				new UniversalFactory.FactorySpi<AndroidDNSResolver>() {
					@Override
					public AndroidDNSResolver create() {
						return new AndroidDNSResolver(port);
					}
				});
		mJaxmpp.addListener(Jaxmpp.Connected, new Listener<JaxmppCore.JaxmppEvent>() {
			@Override
			public void handleEvent(JaxmppCore.JaxmppEvent be) throws JaxmppException {
				if (msgreceived != null)
					msgreceived.LoginSuccess();
			}
		});
		mJaxmpp.getModulesManager()
				.getModule(PresenceModule.class)
				.addListener(PresenceModule.ContactChangedPresence,
						new Listener<PresenceModule.PresenceEvent>() {
							@Override
							public void handleEvent(PresenceModule.PresenceEvent be)
									throws JaxmppException {
								if (msgreceived != null)
									msgreceived.PresenceGet(be);
							}
						});
		mJaxmpp.getModulesManager()
				.getModule(MessageModule.class)
				.addListener(MessageModule.MessageReceived,
						new Listener<MessageModule.MessageEvent>() {
							@Override
							public void handleEvent(MessageModule.MessageEvent be)
									throws JaxmppException {
								if (msgreceived != null)
									msgreceived.MessageGet(be);
							}
						});
	}

	@Override
	public boolean login(String jid, String password) {
		// mCurrentJid is set only after the login has been started, so a second call throws even
		// if the first connection failed.
		if (mCurrentJid != null)
			throw new IllegalStateException();

		this.mJaxmpp.getProperties().setUserProperty("domainName",
				Config.xmpphost);
		this.mJaxmpp.getProperties().setUserProperty("userBareJid",
				BareJID.bareJIDInstance(jid));
		this.mJaxmpp.getProperties().setUserProperty("password", password);
		// The port is also given as socket#ServerPort, alongside the resolver factory.
		this.mJaxmpp.getProperties().setUserProperty("socket#ServerPort", port);
		new LoginPerformer(this.mJaxmpp).execute(null);

		this.mCurrentJid = jid;

		// Returns true whenever no exception was thrown, because this method does not wait for the
		// connection result; success is reported through LoginSuccess instead.
		return true;
	}

	@Override
	public void sendPresence(Stanza m) {
		// XML and Jaxmpp errors are printed; anything else is dropped without output.
		try {
			this.mJaxmpp.send(m);
		} catch (XMLException e) {
			e.printStackTrace();
		} catch (JaxmppException e) {
			e.printStackTrace();
		} catch (Exception ex) {
		}

	}

}
