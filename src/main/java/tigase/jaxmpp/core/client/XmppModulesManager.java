/*
 * One module instance per exact runtime class; getModule returns null for any class never
 * registered.
 */
package tigase.jaxmpp.core.client;

import java.util.HashMap;
import java.util.Map;

public class XmppModulesManager {

	private final Map<Class<?>, Object> modules = new HashMap<Class<?>, Object>();

	void register(Object module) {
		modules.put(module.getClass(), module);
	}

	public <T> T getModule(Class<T> moduleClass) {
		return moduleClass.cast(modules.get(moduleClass));
	}

}
