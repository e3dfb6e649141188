/*
 * Drives the account screens (registration, login, QQ and WeChat login, and password reset)
 * through Robolectric by typing into views by id, clicking buttons, and reading the started
 * intents and the latest toast. The helpers type, click, next and started wrap view lookup and the
 * shadow activity's queue of started intents. next only peeks at that queue, while started waits
 * for an intent and then takes it off. stored reads the locally kept user back through UserCmd,
 * and texts counts SMSSDK log lines, so code sending can be checked by count. Tests that expect
 * push delivery start push work and wait for a stored push user id before any account exists.
 */
package encounter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.baidu.android.pushservice.PushManager;
import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.dbhelper.ChatCmd;
import encounter.dbhelper.UserCmd;
import encounter.model.UserModel;
import encounter.netconn.MsgConn;
import encounter.netconn.UserConn;
import encounter.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppHost {

	/**
	 * Casts the found view to EditText, so the id must belong to an EditText in the activity's
	 * layout or the cast throws.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String next(Activity a) {
		// Peeks without removing the intent, so a later started() or getNextStartedActivity still
		// sees it. It returns null when nothing was started, which the tests use to assert that a
		// refused submit navigated nowhere.
		Intent i = shadowOf(a).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Waits for the next activity started and takes it off the list. */
	static String started(Activity a) {
		// Waits with a peek first, so the removal below runs only once an intent exists; otherwise
		// getNextStartedActivity could return null and getComponent would throw.
		await(() -> next(a) != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static UserModel stored() {
		return new UserCmd(RuntimeEnvironment.getApplication()).getone();
	}

	/**
	 * Class name that a successful registration or login must start, compared against started().
	 */
	static final String TABS = Main_Tab_Activity.class.getName();

	/** How many codes the SMS stand-in has texted to phone. */
	static long texts(String phone) {
		// Counts every SMSSDK-tagged line whose message contains the phone as a substring, so the
		// totals asserted below are cumulative for that number.
		return ShadowLog.getLogsForTag("SMSSDK").stream().filter(l -> l.msg.contains(phone)).count();
	}

	@Test
	public void registerOpensTabsAndRefusesTakenPhone() {
		// Push work is started and a push user id awaited before registering, so the id is already
		// stored when the account is created; the message check at the end of the test depends on
		// it.
		PushManager.startWork(RuntimeEnvironment.getApplication(), 0, "k");
		await(() -> !new ShareUtils(RuntimeEnvironment.getApplication()).getbduserid().isEmpty());
		String phone = newPhone();
		Reg_Activity r = Robolectric.buildActivity(Reg_Activity.class).setup().get();
		type(r, R.id.account_txt, phone);
		click(r, R.id.sub_btn);
		// This intent, carrying the typed phone as "account", is kept and reused to build both
		// Reg_Next_Activity instances below.
		Intent in = shadowOf(r).getNextStartedActivity();
		assertEquals(phone, in.getStringExtra("account"));
		Reg_Next_Activity n = Robolectric.buildActivity(Reg_Next_Activity.class, in).setup().get();
		// resend: a countdown, then the button sends a new code again
		TextView resend = n.findViewById(R.id.sms_code_btn);
		click(n, R.id.sms_code_btn);
		// Waiting for the first countdown text proves the countdown runs before the next click;
		// the total of 2 then shows how many codes have gone out by this point.
		await(() -> resend.getText().toString().equals("59秒"));
		click(n, R.id.sms_code_btn);
		assertEquals(2, texts(phone));
		// Forces the activity's private countdown field to 1 through reflection, so the next tick
		// ends the countdown instead of waiting out the remaining seconds.
		ReflectionHelpers.setField(n, "thesecond", 1);
		await(() -> resend.getText().toString().equals("重新获取"));
		click(n, R.id.sms_code_btn);
		// One more code goes out only once the button is back to its idle text, taking the count
		// from 2 to 3.
		assertEquals(3, texts(phone));
		// SMSSDK.issuedCode supplies the code sent to this phone, so the verification step passes
		// with the real code.
		type(n, R.id.sms_code_txt, SMSSDK.issuedCode(phone));
		type(n, R.id.password_txt, "secret1");
		click(n, R.id.sub_btn);
		assertEquals(TABS, started(n));
		assertEquals(phone, stored().getaccount());
		// A positive id shows the stored user carries an id assigned by the server, not a default.
		assertTrue(stored().getid() > 0);
		// the push ids reached the server: a message to the new user arrives here
		UserModel other = register("sender");
		// The message goes from a second registered user through the server; it appears in the
		// local chat table under the sender's id only if push delivery reached this device.
		call(l -> MsgConn.SendMsg(other.getid(), stored().getid(), "hi", "", l));
		await(() -> new ChatCmd(n).GetList(other.getid(), 1).size() == 1);

		// A second registration with the same phone and a valid code must end on the refusal
		// toast, with next() null showing no screen was started.
		Reg_Next_Activity again = Robolectric.buildActivity(Reg_Next_Activity.class, in).setup().get();
		type(again, R.id.sms_code_txt, SMSSDK.issuedCode(phone));
		type(again, R.id.password_txt, "secret1");
		click(again, R.id.sub_btn);
		await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(again));
	}

	@Test
	public void registerLengthRules() {
		Reg_Activity r = Robolectric.buildActivity(Reg_Activity.class).setup().get();
		type(r, R.id.account_txt, "1380013800");
		// A ten-digit number fails the phone check locally; the toast is asserted without await
		// because no request is made.
		click(r, R.id.sub_btn);
		assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
		assertNull(next(r));
		Reg_Next_Activity n = Robolectric.buildActivity(Reg_Next_Activity.class,
				new Intent().putExtra("account", newPhone())).setup().get();
		// A five-character password is rejected before any request, again synchronously.
		type(n, R.id.password_txt, "12345");
		click(n, R.id.sub_btn);
		assertEquals("密码过于简单，请设置更安全的密码", ShadowToast.getTextOfLatestToast());
		// a wrong code: the server's refusal is shown
		type(n, R.id.sms_code_txt, "x");
		// With six characters the local checks pass, so the request is sent and the server's
		// refusal arrives later, hence the await.
		type(n, R.id.password_txt, "123456");
		click(n, R.id.sub_btn);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(n));
	}

	@Test
	public void loginStoresUserSendsPushIdsAndRefusesWrongPassword() {
		PushManager.startWork(RuntimeEnvironment.getApplication(), 0, "k");
		await(() -> !new ShareUtils(RuntimeEnvironment.getApplication()).getbduserid().isEmpty());
		// The later successful login with "secret1" shows this is the password the registered
		// account holds.
		UserModel u = register(null);
		Login_Activity bad = Robolectric.buildActivity(Login_Activity.class).setup().get();
		type(bad, R.id.account_txt, u.getaccount());
		type(bad, R.id.password_txt, "wrong1");
		click(bad, R.id.sub_btn);
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(bad));
		// A failed login leaves no user in the local table.
		assertFalse(new UserCmd(bad).hasuser());

		Login_Activity a = Robolectric.buildActivity(Login_Activity.class).setup().get();
		type(a, R.id.account_txt, u.getaccount());
		type(a, R.id.password_txt, "secret1");
		click(a, R.id.sub_btn);
		assertEquals(TABS, started(a));
		// After starting the tabs, the login screen finishes itself.
		assertTrue(a.isFinishing());
		assertEquals(u.getid(), stored().getid());
		// the push ids reached the server: a message to this user arrives here
		UserModel other = register("sender");
		call(l -> MsgConn.SendMsg(other.getid(), u.getid(), "hi", "", l));
		ChatCmd chats = new ChatCmd(a);
		// The ChatCmd is built once and polled, so the condition re-reads the table on each try
		// until the pushed message is stored.
		await(() -> chats.GetList(other.getid(), 1).size() == 1);
	}

	@Test
	public void qqBindsThenLogsInAndWechatOnlyToasts() {
		// Prefixing a fresh phone number gives a new openid, so the first QQ login creates and
		// binds a new user.
		String openid = "QQ" + newPhone();
		// The openid and nickname are passed through system properties; the finally block clears
		// them so later tests do not inherit them.
		System.setProperty("qq.openid", openid);
		System.setProperty("qq.nickname", "企鹅");
		try {
			Login_Activity a = Robolectric.buildActivity(Login_Activity.class).setup().get();
			click(a, R.id.qq_login);
			assertEquals(TABS, started(a));
			int id = stored().getid();
			assertTrue(id > 0);
			assertEquals("企鹅", stored().getnickname());
			// the second time the identity is known: ThirdLogin alone gives the same user
			new UserCmd(a).clearuser();
			Reg_Activity r = Robolectric.buildActivity(Reg_Activity.class).setup().get();
			click(r, R.id.qq_btn);
			assertEquals(TABS, started(r));
			assertEquals(id, stored().getid());

			int[] wechat = { R.id.wechat_btn, R.id.wechat_login };
			// Each of the two WeChat ids is clicked on both activities; resetting ShadowToast
			// before every click makes the asserted toast come from that click alone.
			for (Activity x : new Activity[] { a, r })
				for (int w : wechat) {
					ShadowToast.reset();
					click(x, w);
					assertEquals("微信登陆暂未开放", ShadowToast.getTextOfLatestToast());
				}
			// a's tabs intent was already taken by started(a), so null here means none of the
			// WeChat clicks on a started anything.
			assertNull(next(a));
		} finally {
			System.clearProperty("qq.openid");
			System.clearProperty("qq.nickname");
		}
	}

	@Test
	public void forgottenPasswordCountsDownAndResets() {
		UserModel u = register(null);
		Forget_Psw_Activity f = Robolectric.buildActivity(Forget_Psw_Activity.class).setup().get();
		TextView btn = f.findViewById(R.id.sms_code_btn);
		type(f, R.id.account_txt, u.getaccount());
		click(f, R.id.sms_code_btn);
		// The issued code is read straight after the click, before the countdown text is awaited.
		String code = SMSSDK.issuedCode(u.getaccount());
		await(() -> btn.getText().toString().equals("59秒"));
		type(f, R.id.sms_code_txt, code);
		type(f, R.id.password_txt, "newsecret");
		click(f, R.id.sub_btn);
		await(() -> "密码已重置，请用新密码登录".equals(ShadowToast.getTextOfLatestToast()));
		// Logging in directly through UserConn with the new password returns the same user id,
		// which proves the reset reached the server.
		assertEquals(u.getid(), UserModel.StringToUmodel(
				call(l -> UserConn.Login(u.getaccount(), "newsecret", l))).getid());
		f.finish();
	}

	@Test
	public void forgottenPasswordRules() {
		Forget_Psw_Activity f = Robolectric.buildActivity(Forget_Psw_Activity.class).setup().get();
		// A five-digit phone is refused on the code button, with a synchronous toast.
		type(f, R.id.account_txt, "12345");
		click(f, R.id.sms_code_btn);
		assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
		type(f, R.id.password_txt, "123456");
		// The submit button checks phone and password together; an invalid phone gives the
		// combined format toast.
		click(f, R.id.sub_btn);
		assertEquals("账号或密码格式不正确", ShadowToast.getTextOfLatestToast());
		type(f, R.id.account_txt, newPhone());
		type(f, R.id.password_txt, "12345");
		type(f, R.id.sms_code_txt, "1234");
		// A valid phone with a five-character password gets the same combined toast, so both
		// fields share the one check.
		click(f, R.id.sub_btn);
		assertEquals("账号或密码格式不正确", ShadowToast.getTextOfLatestToast());
		type(f, R.id.password_txt, "123456");
		type(f, R.id.sms_code_txt, "123");
		// A three-character code fails its own local check.
		click(f, R.id.sub_btn);
		assertEquals("验证码格式有误", ShadowToast.getTextOfLatestToast());
		// a refusal's message is shown as well
		type(f, R.id.sms_code_txt, "1234");
		// A four-character code passes the local checks, so the request goes out and the server's
		// refusal for an unregistered phone is shown.
		click(f, R.id.sub_btn);
		await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// The code button was only ever pressed with an invalid phone, so it never started a
		// countdown and still shows its idle text.
		assertEquals("验证手机", ((TextView) f.findViewById(R.id.sms_code_btn)).getText().toString());
	}
}
