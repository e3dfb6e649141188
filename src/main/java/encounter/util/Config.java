/*
 * Holds the server base URL that relative media paths are joined to, and the host used for XMPP
 * login.
 */
package encounter.util;

public class Config {

	 public static String theurl="http://www.community.example";

	 public static String xmpphost="203.0.113.10";
}
