/*
 * Feeds push JSON straight into MyPushReceiver.onMessage while the chat with uid 41 is open, then
 * reads back what ChatCmd stored per sender. Here a message is stored whether or not its chat is
 * open, only the open chat's list shows it, and malformed pushes store nothing.
 */
package encounter.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.activity.Chat_Activity;
import encounter.dbhelper.ChatCmd;
import encounter.model.ChatModel;
import encounter.ui.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyPushReceiverTest extends AppHost {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private void push(String json) {
		new MyPushReceiver().onMessage(ctx, json, null);
	}

	/**
	 * Builds a push from sender uid, whose title becomes the stored message text. more is spliced
	 * in before the closing brace, so it must start with a comma.
	 */
	private static String from(int uid, String type, String more) {
		return "{\"type\":\"" + type + "\",\"title\":\"t" + uid + "\",\"fromuid\":" + uid
				+ ",\"fromname\":\"n\",\"uimg\":\"\",\"pic\":\"\"" + more + "}";
	}

	@Test
	public void keepsMessagesAndShowsOnlyTheOpenChat() {
		signIn("me");
		ChatCmd cmd = new ChatCmd(ctx);
		ActivityController<Chat_Activity> c = Robolectric.buildActivity(Chat_Activity.class, new Intent().putExtra("uid", 41)).setup();
		Chat_Activity a = c.get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.chat_list)).getRefreshableView();
		push(from(42, "msg", ""));
		await(() -> true);
		assertEquals(0, lv.getAdapter().getCount());
		List<ChatModel> kept = cmd.GetList(42, 1);
		assertEquals(1, kept.size());
		assertTrue(kept.get(0).getfromorto());
		assertEquals("t42", kept.get(0).getmsg());
		assertEquals("n", kept.get(0).getname());

		push(from(41, "msg", ""));
		await(() -> lv.getAdapter().getCount() == 1);
		// the last words of a level and an unknown level get no answer
		push(from(43, "ai", ",\"l\":2,\"ll\":4"));
		push(from(43, "ai", ",\"l\":9,\"ll\":0"));
		// Each ai push is stored as one row, so two rows remain, and the second carries the name
		// TA的豆豆 rather than the push's fromname n.
		kept = cmd.GetList(43, 1);
		assertEquals(2, kept.size());
		assertEquals("TA的豆豆", kept.get(1).getname());
		// unknown type, no type, a missing field, not JSON: nothing kept
		push(from(44, "gift", ""));
		push("{\"title\":\"x\",\"fromuid\":44}");
		push("{\"type\":\"msg\",\"title\":\"x\",\"fromuid\":44}");
		push("hello");
		assertEquals(0, cmd.GetList(44, 1).size());
		c.destroy();
	}
}
