package tigase.jaxmpp.j2se.connectors.socket;

import java.net.InetSocketAddress;

/**
 * The TCP connection's settings. Jaxmpp asks the DnsResolver registered in UniversalFactory
 * (under DnsResolver's class name) where the server of a domain listens.
 */
public class SocketConnector {

	public interface DnsResolver {
		InetSocketAddress resolve(String domain);
	}

}
