/*
 * Exercises the location board inside the main tabs, the group board and the post detail screen
 * against the server. Posts and replies are created directly through MsgBdConn, and the tests then
 * check what the screens list. Helpers read adapter items safely, write tiny temp files to upload,
 * send through the shared send bar, and dispatch real touch drags so the lists' scroll handling
 * runs. Image and voice picks are simulated by calling onActivityResult with request codes 4 and
 * 2. After a pick, the tests wait for the activity's private url field before sending.
 * Coordinates, the tab activity and view lookups come from NearbyTest.
 */
package encounter.activity;

import static encounter.activity.NearbyTest.list;
import static encounter.activity.NearbyTest.place;
import static encounter.activity.NearbyTest.tabs;
import static encounter.activity.NearbyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.model.MCode;
import encounter.model.MsgBd;
import encounter.model.MsgBdReplyList;
import encounter.model.UserModel;
import encounter.netconn.MsgBdConn;
import encounter.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BoardTest extends AppHost {
	static void publish(UserModel u, float[] p, int group, String title, String voice) {
		// Publishes with empty first two strings, the coordinates from p and the given group id;
		// the tests pass 0 for an ordinary post and a post's id to publish inside that post's
		// group.
		call(l -> MsgBdConn.Publish("", "", p[0], p[1], group, title, u.getid(), voice, 1, l));
	}

	static MsgBd item(ListView l, int i) {
		// Returns an empty MsgBd while there is no adapter or the index is past the end, so await
		// conditions can call getters during loading without throwing.
		return l.getAdapter() != null && i < l.getAdapter().getCount() ? (MsgBd) l.getAdapter().getItem(i) : new MsgBd();
	}

	static File file(String ext) throws Exception {
		File f = File.createTempFile("upl", ext);
		// Four bytes are enough content; the suffix passed to createTempFile gives the upload its
		// extension.
		Files.write(f.toPath(), new byte[] { 1, 2, 3, 4 });
		return f;
	}

	static void say(Activity a, String words) {
		((EditText) a.findViewById(R.id.send_words_msg)).setText(words);
		a.findViewById(R.id.send_words_send).performClick();
	}

	/** True when the list has room on the screen and shows rows in it. */
	static boolean seen(ListView l) {
		// Used after layout to confirm the list was actually given space and rendered rows, not
		// just filled an adapter.
		return l.getHeight() > 0 && l.getChildCount() > 0;
	}

	/** A finger drags the list up by half its height, slowly enough not to fling, and lets go. */
	static void drag(Activity a, ListView l) {
		int[] at = new int[2];
		l.getLocationInWindow(at);
		// The drag starts at the horizontal centre and three quarters down the list.
		float x = at[0] + l.getWidth() / 2f, y = at[1] + l.getHeight() * 3 / 4f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves, 100 ms apart, each rise a further tenth of the height, and the up comes at
		// 1000 ms half a height above the start. For a 400 px list at window y 0, the finger goes
		// from 300 to 100.
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - l.getHeight() * i / 10f, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - l.getHeight() / 2f, 0));
	}

	/** Drags the list until done holds. */
	static void scrollUntil(Activity a, ListView l, BooleanSupplier done) {
		await(() -> {
			// Each poll performs one drag before checking, so the list keeps scrolling until done
			// holds.
			drag(a, l);
			return done.getAsBoolean();
		});
	}

	static String started(Activity a) {
		// Unlike AccountTest.started, this does not wait: the intent must already be queued, or
		// getComponent is called on null.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void boardNearFixPublishesTextImageAndVoice() throws Exception {
		UserModel me = signIn("poster");
		float[] p = place();
		publish(me, p, 0, "near", "");
		Main_Tab_Activity a = tabs(p);
		ListView board = list(a.getWindow().getDecorView(), R.id.lbs_listview);
		// Both parts are needed: the adapter may be set before the server's page arrives.
		await(() -> board.getAdapter() != null && "near".equals(item(board, 0).gettitle()));
		assertTrue(seen(board));

		// Request code 4 with a file Uri stands for an image pick; the non-empty imgurl field
		// shows its upload finished before sending.
		a.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(".jpg"))));
		await(() -> !ReflectionHelpers.<String>getField(a, "imgurl").isEmpty());
		say(a, "with image");
		// The new post is awaited at position 0, so the board lists newest first.
		await(() -> "with image".equals(item(board, 0).gettitle()));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Image urls are stored absolute, prefixed with Config.theurl, while voice paths below
		// stay relative under /upload/.
		assertTrue(item(board, 0).getimg().startsWith(Config.theurl + "/upload/"));

		// Request code 2 carries the recorded file path and its length in the extras the activity
		// reads.
		a.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("voice", file(".spx").getPath()).putExtra("voice_length", 3));
		await(() -> !ReflectionHelpers.<String>getField(a, "voiceurl").isEmpty());
		say(a, "with voice");
		await(() -> "with voice".equals(item(board, 0).gettitle()));
		// The post with a voice carries no image, so the image picked for the previous post is not
		// reused.
		assertEquals("", item(board, 0).getimg());
		assertEquals(3, item(board, 0).getvoice_length());
		assertTrue(item(board, 0).getvoices().startsWith("/upload/"));
	}

	@Test
	public void boardAddButtonShowsItsOptionsAgainAfterAPick() {
		signIn("picker");
		Main_Tab_Activity a = tabs(place());
		View add = a.findViewById(R.id.send_words_add), img = a.findViewById(R.id.send_words_addimg),
				voice = a.findViewById(R.id.send_words_addvoice);
		add.performClick();
		// The add button toggles the image and voice options between VISIBLE and GONE on each
		// click.
		assertTrue(img.getVisibility() == View.VISIBLE && voice.getVisibility() == View.VISIBLE);
		add.performClick();
		assertTrue(img.getVisibility() == View.GONE && voice.getVisibility() == View.GONE);
		add.performClick();
		voice.performClick();
		// Picking voice starts the recorder activity; its intent is replayed to build that
		// activity and then matched with the result.
		Intent rec = shadowOf(a).getNextStartedActivity();
		Tran_Voice_Activity t = Robolectric.buildActivity(Tran_Voice_Activity.class, rec).setup().get();
		t.findViewById(R.id.content_bar_back).performClick();
		// Whatever result the back button set is fed back to the tab activity, as a cancelled pick
		// would be.
		shadowOf(a).receiveResult(rec, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		add.performClick();
		// After that returned pick, one click shows both options again rather than leaving them
		// hidden.
		assertTrue(img.getVisibility() == View.VISIBLE && voice.getVisibility() == View.VISIBLE);
	}

	@Test
	public void boardRefreshesAndPagesByTwenty() {
		UserModel me = signIn("pager");
		float[] p = place();
		// Twenty-one posts make one more than a page. With newest first, p20 opens the first page
		// and p0 appears only once the second page loads at index 20.
		for (int i = 0; i < 21; i++)
			publish(me, p, 0, "p" + i, "");
		Main_Tab_Activity a = tabs(p);
		View root = a.getWindow().getDecorView();
		ListView board = list(root, R.id.lbs_listview);
		await(() -> board.getAdapter() != null && board.getAdapter().getCount() == 20);
		assertEquals("p20", item(board, 0).gettitle());
		// Dragging at the bottom is what triggers loading the next page.
		scrollUntil(a, board, () -> board.getAdapter().getCount() > 20);
		assertEquals("p0", item(board, 20).gettitle());

		publish(register("other"), p, 0, "fresh", "");
		NearbyTest.refresh(root, R.id.lbs_listview);
		await(() -> "fresh".equals(item(board, 0).gettitle()));
		// A refresh reloads from the first page, so the fresh post is on top and the count drops
		// back to 20.
		assertEquals(20, board.getAdapter().getCount());
	}

	@Test
	public void groupMessageOpensItsBoardWhichPublishesIntoIt() {
		UserModel me = signIn("grouper");
		float[] p = place();
		publish(me, p, 0, "plain", "");
		publish(me, p, 0, "group", "");
		// Page 1 is newest first, so get(0) is the post titled "group"; publishing with its id
		// below turns it into a group.
		List<MsgBd> mine = MsgBd.StringToArray(call(l -> MsgBdConn.GetList(0, p[0], p[1], 1, l)));
		int gid = mine.get(0).getID();
		publish(me, p, gid, "inside", "");
		Main_Tab_Activity a = tabs(p);
		ListView board = list(a.getWindow().getDecorView(), R.id.lbs_listview);
		// Waits until the top row is flagged as a group, which needs the post published into it to
		// be counted.
		await(() -> item(board, 0).getisgroup() == 1);
		// A row that is not a group opens the detail screen, while the group row at 0 opens the
		// group list with its id as "msgid".
		board.performItemClick(null, 1, 0);
		assertEquals(Lbs_Detail_Activity.class.getName(), started(a));
		board.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Lbs_DList_Activity.class.getName(), open.getComponent().getClassName());
		assertEquals(gid, open.getIntExtra("msgid", 0));

		Lbs_DList_Activity g = Robolectric.buildActivity(Lbs_DList_Activity.class, open).setup().get();
		ListView posts = list(g.getWindow().getDecorView(), R.id.lbs_listview);
		await(() -> "inside".equals(item(posts, 0).gettitle()));
		say(g, "second");
		await(() -> "second".equals(item(posts, 0).gettitle()));
		// The group holds the pre-published post and the one just sent.
		assertEquals(2, posts.getAdapter().getCount());
		posts.performItemClick(null, 0, 0);
		assertEquals(Lbs_Detail_Activity.class.getName(), started(g));
	}

	@Test
	public void detailShowsPostRepliesNestedAndPlaysVoice() throws Exception {
		UserModel author = register("author");
		float[] p = place();
		File spx = file(".spx");
		// The upload's MCode msg is the stored voice path, which is passed to publish and later
		// used to build the local file name.
		String voice = MCode.StringToMcode(call(l -> MsgBdConn.UpdVoices(spx, author.getid(), 1, l))).getmsg();
		publish(author, p, 0, "hear me", voice);
		int id = MsgBd.StringToArray(call(l -> MsgBdConn.GetList(0, p[0], p[1], 1, l))).get(0).getID();
		UserModel r = register("replier");
		call(l -> MsgBdConn.Reply("first", id, 0, "", r.getid(), l));
		// The id of the first top-level reply, taken from the detail's first page, is the parent
		// for the nested reply.
		int rid = MsgBdReplyList.StringToArray(call(l -> MsgBdConn.GetDetailList(id, 1, r.getid(), l))).get(0).getid();
		call(l -> MsgBdConn.Reply("nested", id, rid, "", r.getid(), l));
		// A third user views the post, so author and replier both differ from the reader.
		signIn("reader");

		Lbs_Detail_Activity a = Robolectric.buildActivity(Lbs_Detail_Activity.class, new Intent().putExtra("msgid", id)).setup().get();
		View root = a.getWindow().getDecorView();
		await(() -> "hear me".equals(text(root, R.id.lbs_detail_msg)));
		assertEquals("author", text(root, R.id.lbs_detail_nick));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lbs_detail_voice).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lbs_detail_img).getVisibility());
		// The voice length is shown with two decimals.
		assertEquals("1.00", text(root, R.id.lbs_detail_voice_len));
		View play = a.findViewById(R.id.lbs_detail_voice_play);
		Rect shown = new Rect();
		// The play button's visible rect must cover its full height, i.e. it is not clipped by the
		// header layout.
		assertTrue(play.getGlobalVisibleRect(shown) && shown.height() == play.getHeight());
		ListView replies = (ListView) a.findViewById(R.id.lbs_listview);
		// The nested reply does not add a row; it is kept in the sublist of the first top-level
		// reply.
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("nested", ReflectionHelpers.<List<MsgBdReplyList>>getField(a, "list").get(0).getlist().get(0).getmsg());

		a.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(".png"))));
		await(() -> !ReflectionHelpers.<String>getField(a, "imgurl").isEmpty());
		say(a, "to post");
		// A plain send from the bar replies to the post, adding a row that is kept at index 0 of
		// the private list.
		await(() -> replies.getAdapter().getCount() == 2);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		List<MsgBdReplyList> got = ReflectionHelpers.getField(a, "list");
		assertEquals("to post", got.get(0).getmsg());
		assertTrue(got.get(0).getreplyimg().startsWith(Config.theurl + "/upload/"));

		// After that insert, the original reply sits at index 1; clicking its reply area prefills
		// the bar to address the replier.
		replies.getAdapter().getView(1, null, replies).findViewById(R.id.item_lbs_detail_reply).performClick();
		EditText words = (EditText) a.findViewById(R.id.send_words_msg);
		assertEquals("回复replier：", words.getText().toString());
		// Sending with that prefix kept adds to the sublist of entry 1, raising it to two, instead
		// of creating a row.
		say(a, words.getText() + "again");
		await(() -> ReflectionHelpers.<List<MsgBdReplyList>>getField(a, "list").get(1).getlist().size() == 2);
		// Plain text without the prefix goes to the post again, giving a third top-level row at
		// index 0.
		say(a, "to post again");
		await(() -> replies.getAdapter().getCount() == 3);
		assertEquals("to post again", ReflectionHelpers.<List<MsgBdReplyList>>getField(a, "list").get(0).getmsg());

		play.performClick();
		// Playing fetches the voice into the local folder under its server path, so the test waits
		// for that file to exist.
		File saved = new File("/sdcard/doudou/" + voice);
		await(saved::exists);
	}

	@Test
	public void detailOfAPictureLoadsTheNextPageOfRepliesOnScroll() throws Exception {
		UserModel me = signIn("scroller");
		float[] p = place();
		File photo = file(".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 300x200 JPEG is written so the image can decode and the header view gets a
			// height.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		String img = Config.theurl + MCode.StringToMcode(call(l -> MsgBdConn.UpdImg(photo, me.getid(), l))).getmsg();
		call(l -> MsgBdConn.Publish("", img, p[0], p[1], 0, "long", me.getid(), "", 1, l));
		int id = MsgBd.StringToArray(call(l -> MsgBdConn.GetList(0, p[0], p[1], 1, l))).get(0).getID();
		// Forty-five replies at 20 per page take three pages (20, 40, 45), so the last visible
		// position 44 is reached only after two more loads.
		for (int i = 0; i < 45; i++)
			call(l -> MsgBdConn.Reply("r", id, 0, "", me.getid(), l));
		Lbs_Detail_Activity a = Robolectric.buildActivity(Lbs_Detail_Activity.class, new Intent().putExtra("msgid", id)).setup().get();
		ListView replies = (ListView) a.findViewById(R.id.lbs_listview);
		ImageView shown = a.findViewById(R.id.lbs_detail_img);
		// The wait also requires the header image's height, so drags start once the layout is
		// settled.
		await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 20 && shown.getHeight() > 0);
		assertTrue(seen(replies));
		scrollUntil(a, replies, () -> replies.getLastVisiblePosition() == 44);
	}

	@Test
	public void detailOfAPostWithoutRepliesTakesTheFirstReply() {
		UserModel me = signIn("quiet");
		float[] p = place();
		publish(me, p, 0, "no replies", "");
		int id = MsgBd.StringToArray(call(l -> MsgBdConn.GetList(0, p[0], p[1], 1, l))).get(0).getID();
		Lbs_Detail_Activity a = Robolectric.buildActivity(Lbs_Detail_Activity.class, new Intent().putExtra("msgid", id)).setup().get();
		View root = a.getWindow().getDecorView();
		await(() -> "no replies".equals(text(root, R.id.lbs_detail_msg)));
		ListView replies = (ListView) a.findViewById(R.id.lbs_listview);
		say(a, "first");
		// The first reply to an empty post must create the adapter or fill it to one visible row.
		await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		assertTrue(seen(replies));
	}
}
