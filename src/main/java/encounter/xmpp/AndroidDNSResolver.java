/*
 * Resolver that ignores the requested domain and returns Config.xmpphost with the port fixed at
 * construction.
 */
package encounter.xmpp;

import java.net.InetSocketAddress;

import encounter.util.Config;

import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

/**
 * 房间服务器地址：主机取 Config.xmpphost，端口为构造时给定的（聊天室 5222，游戏 4525）.
 */
public class AndroidDNSResolver implements SocketConnector.DnsResolver {

	private final int port;

	public AndroidDNSResolver(int port) {
		this.port = port;
	}

	@Override
	public InetSocketAddress resolve(String domain) {
		return new InetSocketAddress(Config.xmpphost, port);
	}

}
