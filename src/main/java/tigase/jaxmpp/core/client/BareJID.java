package tigase.jaxmpp.core.client;

/**
 * A JID without resource. A string without '@' is taken as the local part alone (the app logs in
 * with a bare user id and gives the domain in the "domainName" property).
 */
public class BareJID {

	private final String localpart;
	private final String domain;

	private BareJID(String localpart, String domain) {
		this.localpart = localpart;
		this.domain = domain;
	}

	public static BareJID bareJIDInstance(String jid) {
		int slash = jid.indexOf('/');
		if (slash >= 0)
			jid = jid.substring(0, slash);
		int at = jid.indexOf('@');
		if (at < 0)
			return new BareJID(jid, null);
		return new BareJID(jid.substring(0, at), jid.substring(at + 1));
	}

	public String getLocalpart() {
		return localpart;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public String toString() {
		return domain == null ? localpart : localpart + "@" + domain;
	}

}
