package tigase.jaxmpp.core.client.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of factories by name (the class name of what they make).
 */
public class UniversalFactory {

	public interface FactorySpi<T> {
		T create();
	}

	private static final Map<String, FactorySpi<?>> spis = new HashMap<String, FactorySpi<?>>();

	public static synchronized void setSpi(String key, FactorySpi<?> spi) {
		spis.put(key, spi);
	}

	@SuppressWarnings("unchecked")
	public static <T> T createInstance(String key) {
		FactorySpi<?> spi;
		synchronized (UniversalFactory.class) {
			spi = spis.get(key);
		}
		return spi == null ? null : (T) spi.create();
	}

}
