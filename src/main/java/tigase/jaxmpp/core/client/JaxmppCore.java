package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.observer.Observable;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;

/**
 * The client apart from its connection: settings, modules, events, and the routing of the
 * stanzas that arrive.
 */
public abstract class JaxmppCore extends Observable {

	/** Fired once the session is established (after bind and session). */
	public static final EventType Connected = new EventType();

	public static class JaxmppEvent {
	}

	protected final SessionObject sessionObject = new SessionObject();

	private final XmppModulesManager modulesManager = new XmppModulesManager();

	public JaxmppCore() {
		modulesManager.register(new MessageModule());
		modulesManager.register(new PresenceModule());
	}

	public SessionObject getProperties() {
		return sessionObject;
	}

	public XmppModulesManager getModulesManager() {
		return modulesManager;
	}

	/**
	 * message and presence go to their modules; an iq get/set nobody serves is refused with
	 * service-unavailable.
	 */
	protected void process(Element element) throws XMLException, XMPPException, JaxmppException {
		String name = element.getName();
		if (name.equals("message")) {
			modulesManager.getModule(MessageModule.class).process(element);
		} else if (name.equals("presence")) {
			modulesManager.getModule(PresenceModule.class).process(element);
		} else if (name.equals("iq")) {
			String type = element.getAttribute("type");
			if ("get".equals(type) || "set".equals(type))
				throw new XMPPException("service-unavailable");
		}
	}

}
