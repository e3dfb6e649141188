/*
 * String-keyed connection settings, readable and writable from several threads since both
 * accessors lock this object.
 */
package tigase.jaxmpp.core.client;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one connection (domainName, userBareJid, password, ...).
 */
public class SessionObject {

	private final Map<String, Object> userProperties = new HashMap<String, Object>();

	public synchronized void setUserProperty(String key, Object value) {
		userProperties.put(key, value);
	}

	/**
	 * The cast is unchecked, so a wrong expected type fails at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getUserProperty(String key) {
		return (T) userProperties.get(key);
	}

}
