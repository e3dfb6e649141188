/*
 * Robolectric tests of the user detail screen and the edit screens it opens: nickname, signature,
 * sex, password and avatar. Each edit is opened from the intent the detail screen started, filled
 * and submitted, then checked both on the resumed detail screen and in what the server returns for
 * the user. The last test sends a cancelled camera result to every screen that takes photos and
 * checks that the Backend gained no stored file. Helpers such as click, type and stored come in
 * through the static import of AccountTest.
 */
package encounter.activity;

import static encounter.activity.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.model.MsgBd;
import encounter.model.UserModel;
import encounter.netconn.MsgBdConn;
import encounter.netconn.UserConn;
import encounter.util.Config;
import encounter.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;

public class ProfileTest extends AppHost {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the backend now holds for user u. */
	static UserModel server(UserModel u) {
		// Asks the server for the user's own detail, passing the user id as both viewer and
		// viewed.
		return UserModel.StringToUmodel(call(l -> UserConn.ViewUserDetail(u.getid(), u.getid(), l)));
	}

	/** Opens the screen that a click on view id of a starts, as Android would. */
	static Activity open(Activity a, int id) throws Exception {
		click(a, id);
		Intent in = shadowOf(a).getNextStartedActivity();
		// The class is loaded by the name in the started intent and built with that same intent,
		// so its extras reach the new screen as in a real launch.
		return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in)
				.setup().get();
	}

	@Test
	public void editsShowOnProfileAndReachServer() throws Exception {
		UserModel u = signIn("before");
		ActivityController<User_Detail_Activity> c = Robolectric.buildActivity(User_Detail_Activity.class).setup();
		User_Detail_Activity d = c.get();
		assertEquals("before", text(d, R.id.user_detail_nick));
		assertEquals("保密", text(d, R.id.user_detail_sex));

		Activity m = open(d, R.id.user_detail_nick);
		assertEquals("before", text(m, R.id.modify_edit));
		// Spaces around the new nickname must be trimmed before saving, as the later check for
		// "新昵称" shows.
		type(m, R.id.modify_edit, " 新昵称 ");
		click(m, R.id.sub_btn);
		assertTrue(m.isFinishing());
		Activity s = open(d, R.id.user_detail_info);
		type(s, R.id.modify_edit, "签名");
		click(s, R.id.sub_btn);
		Activity x = open(d, R.id.user_detail_sex);
		// Before a choice the secret option is marked, matching the starting "保密" shown on the
		// detail screen.
		assertEquals(View.VISIBLE, x.findViewById(R.id.modify_sex_secret_img).getVisibility());
		click(x, R.id.modify_sex_girl);
		click(x, R.id.sub_btn);

		// Pausing and resuming the detail screen makes it show the edited values, as when coming
		// back from the edit screens.
		c.pause().resume();
		assertEquals("新昵称", text(d, R.id.user_detail_nick));
		assertEquals("签名", text(d, R.id.user_detail_info));
		assertEquals("女", text(d, R.id.user_detail_sex));
		// The sex update reaches the server asynchronously, so the test waits for value 2, the one
		// the girl option saves, before reading the other fields once.
		await(() -> server(u).getsex() == 2);
		assertEquals("新昵称", server(u).getnickname());
		assertEquals("签名", server(u).getinfo());
	}

	@Test
	public void emptyFieldToastsAndSexBackDiscards() throws Exception {
		signIn("empty");
		User_Detail_Activity d = Robolectric.buildActivity(User_Detail_Activity.class).setup().get();
		Activity m = open(d, R.id.user_detail_nick);
		type(m, R.id.modify_edit, "");
		click(m, R.id.sub_btn);
		// An empty nickname is refused with exactly one toast; the edit screen stays open and the
		// stored nickname is unchanged.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(m.isFinishing());
		assertEquals("empty", stored().getnickname());

		Activity x = open(d, R.id.user_detail_sex);
		click(x, R.id.modify_sex_boy);
		// Choosing an option hides the secret mark, but leaving by the back button must discard
		// the choice, so the stored sex stays 0.
		assertEquals(View.GONE, x.findViewById(R.id.modify_sex_secret_img).getVisibility());
		click(x, R.id.content_bar_back);
		assertEquals(0, stored().getsex());
	}

	@Test
	public void passwordChangeAcceptedOnlyWhenRepeated() throws Exception {
		UserModel u = signIn("psw");
		User_Detail_Activity d = Robolectric.buildActivity(User_Detail_Activity.class).setup().get();
		Activity p = open(d, R.id.user_detail_modifypsw);
		type(p, R.id.oldpsw_txt, "secret1");
		type(p, R.id.newpsw_txt, "changed1");
		type(p, R.id.twopsw_txt, "other");
		click(p, R.id.sub_btn);
		// had the mismatch been sent, this change would be refused (old password no longer secret1)
		type(p, R.id.newpsw_txt, "changed2");
		type(p, R.id.twopsw_txt, "changed2");
		click(p, R.id.sub_btn);
		// Logging in with the new password returns the same user id only if the matching change
		// reached the server.
		await(() -> UserModel.StringToUmodel(call(l -> UserConn.Login(u.getaccount(), "changed2", l))).getid() == u.getid());
	}

	@Test
	public void avatarUploadIsStoredAndServed() throws Exception {
		UserModel u = signIn("head");
		User_Detail_Activity d = Robolectric.buildActivity(User_Detail_Activity.class).setup().get();
		click(d, R.id.user_detail_head);
		// The second button of the picture dialog takes a photo instead of picking one.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choicepic_btn2).performClick();
		// the camera's part: the photo goes to the file that the intent names
		Intent camera = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(Util.getPath(d, photo))) {
			// A 4 by 4 JPEG is written to the path the capture intent names; the result then comes
			// back with null data, as cameras do when given an output file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload is asynchronous; the stored image must become a URL on the server, and the
		// same URL is what the server holds for the user.
		await(() -> stored().getimg() != null && !stored().getimg().isEmpty());
		assertTrue(stored().getimg().startsWith(Config.theurl));
		assertEquals(stored().getimg(), server(u).getimg());
	}

	@Test
	public void aCancelledCameraUploadsNothingOnAnyScreen() throws Exception {
		UserModel me = signIn("cancel");
		float[] p = NearbyTest.place();
		BoardTest.publish(me, p, 0, "shot", "");
		// The extra carries the id of the post just published at the random place, so the two post
		// screens built below have a real post to show.
		Intent post = new Intent().putExtra("msgid", MsgBd.StringToArray(call(l -> MsgBdConn.GetList(0, p[0], p[1], 1, l))).get(0).getID());
		// an earlier photo is still in the camera's file
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg"))) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// The Backend's private map of stored files is read by reflection, and its size before the
		// results is the baseline.
		Map<?, ?> files = ReflectionHelpers.getField(Backend.start(), "files");
		int before = files.size();
		Main_Tab_Activity tabs = NearbyTest.tabs(p);
		// Request codes 3 and 6 are sent to the main tabs, and code 3 to the user detail screen
		// and both post screens, all with RESULT_CANCELED and no data.
		tabs.onActivityResult(3, Activity.RESULT_CANCELED, null);
		tabs.onActivityResult(6, Activity.RESULT_CANCELED, null);
		Robolectric.buildActivity(User_Detail_Activity.class).setup().get().onActivityResult(3, Activity.RESULT_CANCELED, null);
		Robolectric.buildActivity(Lbs_DList_Activity.class, post).setup().get().onActivityResult(3, Activity.RESULT_CANCELED, null);
		Robolectric.buildActivity(Lbs_Detail_Activity.class, post).setup().get().onActivityResult(3, Activity.RESULT_CANCELED, null);
		long until = System.currentTimeMillis() + 1000;
		// Waits a fixed second, since no upload is expected and so no event marks the end; any
		// upload started in that time would grow the map.
		await(() -> System.currentTimeMillis() > until);
		assertEquals(before, files.size());
	}
}
