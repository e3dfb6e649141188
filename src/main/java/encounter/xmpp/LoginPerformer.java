/*
 * Starts Jaxmpp.login() on a new daemon thread so the caller does not block; the argument is
 * ignored and a login failure is only printed.
 */
package encounter.xmpp;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * 在后台线程登录 XMPP（用法同 AsyncTask：new LoginPerformer(jaxmpp).execute(null)）.
 */
public class LoginPerformer {

	private final Jaxmpp jaxmpp;

	public LoginPerformer(Jaxmpp jaxmpp) {
		this.jaxmpp = jaxmpp;
	}

	public void execute(Void params) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jaxmpp.login();
				} catch (JaxmppException e) {
					e.printStackTrace();
				}
			}
		}, "xmpp-login");
		t.setDaemon(true);
		t.start();
	}

}
