/*
 * Covers the one-to-one chat screen: sending text and stickers, receiving messages pushed through
 * the server, and paging local history with a pull gesture. open builds Chat_Activity with the
 * partner's "uid" and "name" extras. list unwraps the pull-to-refresh view, and row renders one
 * adapter row as a short string giving its side and content. bindPush clears the stored channel
 * id, restarts push work, waits for a new channel id and registers it with the server for the
 * given user. Messages sent to that user then reach this device.
 */
package encounter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.dbhelper.ChatCmd;
import encounter.model.ChatModel;
import encounter.model.UserModel;
import encounter.netconn.MsgConn;
import encounter.ui.PullToRefreshListView;
import encounter.util.Config;
import encounter.util.ShareUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppHost {
	static ActivityController<Chat_Activity> open(int uid) {
		return Robolectric.buildActivity(Chat_Activity.class, new Intent().putExtra("uid", uid).putExtra("name", "bob")).setup();
	}

	static ListView list(Chat_Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.chat_list)).getRefreshableView();
	}

	/** Row i as shown: "<" for the other side, ">" for mine, then its text or "pic". */
	static String row(Chat_Activity a, int i) {
		// A null convert view makes the adapter inflate a fresh row; the left block's visibility
		// decides which side's picture and text views are read.
		View v = list(a).getAdapter().getView(i, null, list(a));
		boolean left = v.findViewById(R.id.item_chat_left).getVisibility() == View.VISIBLE;
		View pic = v.findViewById(left ? R.id.item_chat_left_pic : R.id.item_chat_right_pic);
		TextView t = v.findViewById(left ? R.id.item_chat_left_msg : R.id.item_chat_right_msg);
		return (left ? "<" : ">") + (pic.getVisibility() == View.VISIBLE ? "pic" : t.getText());
	}

	/** Binds this device for push and registers its channel for user u. */
	static void bindPush(UserModel u) {
		ShareUtils s = new ShareUtils(RuntimeEnvironment.getApplication());
		// Clearing first makes the await below wait for an id assigned by this start, not a
		// leftover from another test.
		s.setchannelid("");
		PushManager.startWork(RuntimeEnvironment.getApplication(), 0, "key");
		await(() -> s.getchannelid() != null && !s.getchannelid().isEmpty());
		call(l -> MsgConn.PushSet(s.getbduserid(), s.getchannelid(), u.getid(), l));
	}

	@Test
	public void sendAndReceive() {
		UserModel me = signIn("me");
		UserModel bob = register("bob");
		bindPush(me);
		ActivityController<Chat_Activity> c = open(bob.getid());
		Chat_Activity a = c.get();
		assertEquals("bob", ((TextView) a.findViewById(R.id.content_bar_title)).getText().toString());
		// The adapter is captured once, and the counts awaited below are read from that same
		// object as messages arrive.
		ListAdapter ad = list(a).getAdapter();
		((EditText) a.findViewById(R.id.send_words_msg)).setText("hello");
		a.findViewById(R.id.send_words_send).performClick();
		await(() -> ad.getCount() == 1);
		assertEquals(">hello", row(a, 0));
		assertTrue(BoardTest.seen(list(a)));
		// The sent text is also stored locally under the partner's uid.
		assertEquals("hello", new ChatCmd(a).GetList(bob.getid(), 1).get(0).getmsg());

		a.findViewById(R.id.send_words_add).performClick();
		ViewGroup bc = a.findViewById(R.id.send_words_bcoll);
		((ViewGroup) bc.getChildAt(2)).getChildAt(1).performClick();
		await(() -> ad.getCount() == 2);
		assertEquals(">pic", row(a, 1));
		assertEquals(View.GONE, bc.getVisibility());
		// GetList returns the latest message first here, the sticker. fromorto is false for sent
		// messages and true for received ones.
		ChatModel sticker = new ChatCmd(a).GetList(bob.getid(), 1).get(0);
		assertTrue(sticker.getpic().startsWith(Config.theurl + "/licons/") && !sticker.getfromorto());

		call(l -> MsgConn.SendMsg(bob.getid(), me.getid(), "hi there", "", l));
		await(() -> ad.getCount() == 3);
		assertEquals("<hi there", row(a, 2));
		String pic = Config.theurl + "/licons/gwz1.jpg";
		// The exact JSON the server returns for a picture-only message is pinned here.
		assertEquals("{\"code\":200,\"msg\":\"发送成功\"}", call(l -> MsgConn.SendMsg(bob.getid(), me.getid(), "", pic, l)));
		await(() -> ad.getCount() == 4);
		assertEquals("<pic", row(a, 3));
		call(l -> MsgConn.SendAIMsg(bob.getid(), me.getid(), 1, 0, "你好呀，很高兴在这里遇见你！", l));
		// The AI message call adds two rows, and the last is rendered on the right side.
		await(() -> ad.getCount() == 6);
		assertEquals(">你好！我也很高兴认识你～", row(a, 5));
		List<ChatModel> kept = new ChatCmd(a).GetList(bob.getid(), 1);
		assertEquals("我的豆豆", kept.get(0).getname());
		// The received picture is stored with fromorto true, matching the left-side row above.
		assertTrue(kept.stream().anyMatch(m -> pic.equals(m.getpic()) && m.getfromorto()));
		c.destroy();
	}

	@Test
	public void historyInPagesPullForOlder() {
		signIn("me");
		ChatCmd cmd = new ChatCmd(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 12; i++) {
			ChatModel m = new ChatModel();
			// Message 6 goes to uid 99, leaving 11 messages for uid 7.
			m.settouid(i == 6 ? 99 : 7);
			m.setfromorto(true);
			m.setmsg("m" + i);
			cmd.AddChat(m);
		}
		ActivityController<Chat_Activity> c = open(7);
		Chat_Activity a = c.get();
		// The first page holds the latest 10 messages (m2 to m12), oldest at the top.
		assertEquals(10, list(a).getAdapter().getCount());
		assertEquals("<m2", row(a, 0));
		assertEquals("<m12", row(a, 9));
		// A pull loads the remaining older message m1 onto the top.
		pull(a);
		await(() -> list(a).getAdapter().getCount() == 11);
		assertEquals("<m1", row(a, 0));
		pull(a);
		// An always-true await lets pending work run once; with nothing older, the second pull
		// leaves the count at 11.
		await(() -> true);
		assertEquals(11, list(a).getAdapter().getCount());
		c.destroy();
	}

	static void pull(Chat_Activity a) {
		View v = a.findViewById(R.id.chat_list);
		long t = SystemClock.uptimeMillis();
		int[][] ev = { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } };
		for (int[] e : ev)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}
}
