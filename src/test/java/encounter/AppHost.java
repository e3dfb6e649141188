package encounter;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.smssdk.SMSSDK;

import encounter.dbhelper.UserCmd;
import encounter.model.UserModel;
import encounter.netconn.UserConn;
import encounter.util.HttpStatusListener;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.Start;

/** The host of the tests: the stand-in servers on 127.0.0.1 and a few steps that many tests need. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	private static final AtomicLong phones = new AtomicLong(System.nanoTime() % 100000000L);

	@Before
	public void host() {
		Start.host();
	}

	/** Runs the main looper, its clock moving with the real one, until cond holds; fails after 15 s. */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls the backend through the app's own netconn code and returns its reply (or the failure). */
	public static String call(Consumer<HttpStatusListener> request) {
		final String[] reply = new String[1];
		request.accept(new HttpStatusListener() {
			public void success(String str) {
				reply[0] = str;
			}

			public void failed(String msg) {
				reply[0] = "failed: " + msg;
			}
		});
		await(() -> reply[0] != null);
		return reply[0];
	}

	/** A phone number that no earlier test used. */
	public static String newPhone() {
		return "13" + String.format("%09d", phones.incrementAndGet());
	}

	/** Registers a new user on the backend, as Reg_Next_Activity does. */
	public static UserModel register(String nickname) {
		String phone = newPhone();
		SMSSDK.getVerificationCode("86", phone);
		UserModel u = UserModel.StringToUmodel(call(l -> UserConn.Reg(phone, "secret1", SMSSDK.issuedCode(phone), l)));
		if (nickname != null) {
			call(l -> UserConn.Update("", nickname, 1, u.getid(), l));
			u.setnickname(nickname);
		}
		return u;
	}

	/** Registers a new user and stores it as the signed-in user of this device. */
	public static UserModel signIn(String nickname) {
		UserModel u = register(nickname);
		new UserCmd(RuntimeEnvironment.getApplication()).adduser(u);
		return u;
	}
}
