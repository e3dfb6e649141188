/*
 * Robolectric tests of the signed-in user's own screens: the profile header on the main tabs with
 * its avatar change, the list of own posts and replies with loading more on scroll, and the
 * settings screen. Each test first puts a user in place through the inherited register or signIn
 * helpers, then drives views by clicks and checks screen text, started intents and what reached
 * the Backend. Server calls go through the inherited call helper, and results that arrive
 * asynchronously are waited for with await instead of being asserted at once.
 */
package encounter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.dbhelper.UserCmd;
import encounter.model.MsgBd;
import encounter.model.UserModel;
import encounter.netconn.MsgBdConn;
import encounter.util.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import standin.Backend;

public class MyPagesTest extends AppHost {
	/**
	 * Reads the shown text of a TextView by id, so assertions compare plain strings instead of
	 * CharSequence objects.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myPageChangesAvatar() throws Exception {
		// The registered user is stored through UserCmd below, so the main tabs build with this
		// user as the signed-in one and show the info and level set here.
		UserModel me = register("mine");
		me.setinfo("about me");
		me.setlv(3);
		UserCmd ucmd = new UserCmd(RuntimeEnvironment.getApplication());
		ucmd.adduser(me);
		Main_Tab_Activity a = Robolectric.buildActivity(Main_Tab_Activity.class).setup().get();
		assertEquals("mine", text(a, R.id.user_nick));
		assertEquals("about me", text(a, R.id.user_info));
		// A level of 3 is shown with the level suffix appended, giving "3级".
		assertEquals("3级", text(a, R.id.user_lv));
		a.findViewById(R.id.user_img).performClick();
		// The first button of the picture dialog asks for a gallery pick, which the shadow records
		// as a started-for-result intent instead of opening anything.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choicepic_btn1).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A three-byte file is enough for the upload path; the test checks only where the stored
		// image URL points, not its content.
		File png = File.createTempFile("head", ".png");
		Files.write(png.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The upload runs asynchronously, so the test waits until the locally stored user's image
		// URL points under the server's upload/head path.
		await(() -> ucmd.getone().getimg().startsWith(Config.theurl + "/upload/head"));
	}

	@Test
	public void myPostsAndRepliesWithMoreOnScroll() {
		UserModel me = signIn("poster");
		// Twenty-one posts are one more than the twenty rows of a first page, so exactly one post
		// is left for the load-more step.
		for (int i = 1; i <= 21; i++) {
			String t = "post" + i;
			call(l -> MsgBdConn.Publish("", "", 1f, 1f, 0, t, me.getid(), "", 0, l));
		}
		// The first entry of the user's first page is taken as the newest post, and the reply
		// below is attached to it.
		int newest = MsgBd.StringToArray(call(l -> MsgBdConn.GetMyCodeList(1, me.getid(), l))).get(0).getID();
		call(l -> MsgBdConn.Reply("my reply", newest, 0, "", me.getid(), l));
		My_ReplyLbs_Activity a = Robolectric.buildActivity(My_ReplyLbs_Activity.class).setup().get();
		ListView lv = a.findViewById(R.id.listview);
		// The first page holds 20 of the 21 posts; the count check also waits out the adapter
		// being null before the first answer arrives.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20);
		assertEquals("poster", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_mylbs_nick)).getText().toString());
		lv.performItemClick(null, 0, 0);
		assertEquals(newest, shadowOf(a).getNextStartedActivity().getIntExtra("msgid", 0));
		// Selecting row 19, the last of 20, and idling the looper lays out the list at its end, so
		// the idle scroll event below finds the bottom reached and asks for the next page, which
		// brings the count to 21.
		lv.setSelection(19);
		ShadowLooper.idleMainLooper();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> lv.getAdapter().getCount() == 21);

		// Switching to the replies tab replaces the adapter content with the single reply, and a
		// click on it must open the detail of the post it answers.
		a.findViewById(R.id.my_replylbs_re).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(Lbs_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getIntExtra("msgid", 0));

		// the first page of own posts answers late, while the reply tab is shown
		ReflectionHelpers.<Handler>getField(a, "handler").sendEmptyMessage(1);
		// Idling the looper handles the message at once; the reply tab must still show its one
		// row, so a late first page of posts does not overwrite it.
		ShadowLooper.idleMainLooper();
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void settings() throws Exception {
		UserModel me = signIn("setter");
		Set_Activity s = Robolectric.buildActivity(Set_Activity.class).setup().get();
		// The cache-clearing code is exercised only with external storage reported as mounted, so
		// the cache file is written after this call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(s.getExternalCacheDir(), "c.jpg");
		Files.write(cached.toPath(), new byte[] { 1 });
		s.findViewById(R.id.set_clear).performClick();
		assertFalse(cached.exists());
		assertEquals("清除缓存完毕", ShadowToast.getTextOfLatestToast());

		s.findViewById(R.id.set_helper).performClick();
		// The feedback screen is built from the intent the settings screen started, so it gets the
		// same extras the real launch would pass.
		Modify_Activity m = Robolectric.buildActivity(Modify_Activity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("意见反馈", text(m, R.id.content_bar_title));
		assertEquals("发送", text(m, R.id.sub_btn));
		((EditText) m.findViewById(R.id.modify_edit)).setText("the map is slow");
		m.findViewById(R.id.sub_btn).performClick();
		assertTrue(m.isFinishing());
		// The Backend keeps feedback in a private list of string pairs, reached by reflection;
		// each entry is [user id, text], joined here with a bar to compare with one string.
		Field f = Backend.class.getDeclaredField("feedback");
		f.setAccessible(true);
		Backend b = Backend.start();
		List<String[]> fb = (List<String[]>) f.get(b);
		String want = me.getid() + "|the map is slow";
		await(() -> {
			// The list is read under the Backend's lock because the feedback request is handled on
			// another thread while this loop polls.
			synchronized (b) {
				return fb.stream().anyMatch(x -> want.equals(x[0] + "|" + x[1]));
			}
		});

		s.findViewById(R.id.set_about).performClick();
		About_Activity ab = Robolectric.buildActivity(About_Activity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) ab.findViewById(R.id.main_web)).getLastLoadedUrl();
		assertEquals(Config.theurl + "/User/About", url);
		// A live request to the loaded URL proves the about page is actually served, not only that
		// the WebView was pointed at it.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

		// The bottom button of settings signs out: the local user row is removed and the login
		// screen is started.
		s.findViewById(R.id.sub_btn).performClick();
		assertFalse(new UserCmd(s).hasuser());
		assertEquals(Login_Activity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
