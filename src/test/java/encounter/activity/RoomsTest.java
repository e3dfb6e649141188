/*
 * Robolectric tests of the chat room and the game room, each driven by two users on two screens.
 * The first user to open a room at a place creates it, and a second user whose extras match that
 * place or name the first user's id joins it; messages sent on one screen are then awaited on the
 * other. The rows helper turns each chat row into a short string so whole exchanges compare as
 * lists. Closing the room by its owner, after confirming the dialog, must also close the guest's
 * screen.
 */
package encounter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RoomsTest extends AppHost {

	/** Opens a room screen with the extras Main_Tab_Activity passes. */
	static <T extends Activity> T open(Class<T> c, float lat, String li) {
		// The extras are lat, lng and li as Main_Tab_Activity passes them; longitude is fixed at
		// 116.4 so rooms differ only by latitude and li.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra("lat", lat);
		i.putExtra("lng", 116.4f);
		i.putExtra("li", li);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The rows as shown: "<nick:text" from others, ">nick:text" own; a sticker shows as [pic]. */
	static List<String> rows(Activity a, int listId) {
		ListView lv = a.findViewById(listId);
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv);
			// A row whose left block is visible comes from someone else; otherwise the right
			// block, for own messages, is read for nick, text and picture.
			boolean in = v.findViewById(R.id.item_chat_left).getVisibility() == View.VISIBLE;
			TextView nick = v.findViewById(in ? R.id.item_chat_left_nick : R.id.item_chat_right_nick);
			TextView msg = v.findViewById(in ? R.id.item_chat_left_msg : R.id.item_chat_right_msg);
			boolean pic = v.findViewById(in ? R.id.item_chat_left_pic : R.id.item_chat_right_pic).getVisibility() == View.VISIBLE;
			// For example a sticker sent by the guest shows on the host's screen as "<客人乙:[pic]".
			out.add((in ? "<" : ">") + nick.getText() + ":" + (pic ? "[pic]" : msg.getText()));
		}
		return out;
	}

	static String last(Activity a, int listId) {
		List<String> r = rows(a, listId);
		// Returns an empty string for an empty list, so await can compare before any row exists.
		return r.isEmpty() ? "" : r.get(r.size() - 1);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.content_bar_title)).getText().toString();
	}

	static void say(Activity a, String text) {
		((EditText) a.findViewById(R.id.send_words_msg)).setText(text);
		a.findViewById(R.id.send_words_send).performClick();
	}

	/** Taps the third "wz" sticker of the panel. */
	static void sticker(Activity a) {
		// The sticker panel's first child holds the stickers, and its third child, index 2, is
		// tapped.
		ViewGroup panel = a.findViewById(R.id.send_words_bcoll);
		((ViewGroup) panel.getChildAt(0)).getChildAt(2).performClick();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Confirms the owner's leave in the dialog. */
	static void confirmLeave() {
		// The left button of the message dialog confirms leaving.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_leftbtn).performClick();
	}

	@Test
	public void chatRoomFoundByPositionChatsAndClosesWithItsOwner() {
		int list = R.id.chat_list;
		signIn("房主甲");
		// Empty li means the room is found by position alone; the guest's latitude below is 0.001
		// degrees away, close enough to join the same room.
		Chat_Room_Activity a = open(Chat_Room_Activity.class, 31.5f, "");
		await(() -> ShadowToast.showedToast("创建房间成功"));
		assertEquals("房主甲的聊天室", title(a));

		signIn("客人乙");
		Chat_Room_Activity b = open(Chat_Room_Activity.class, 31.501f, "");
		await(() -> ShadowToast.showedToast("进入房间") && title(b).equals("房主甲的聊天室"));

		// An empty message must send nothing, so after "大家好" the host's list has exactly one row.
		say(a, "");
		say(a, "大家好");
		assertEquals(List.of(">房主甲:大家好"), rows(a, list));
		await(() -> last(b, list).equals("<房主甲:大家好"));
		click(b, R.id.send_words_add);
		sticker(b);
		// Sending a sticker also closes the sticker panel.
		assertEquals(View.GONE, b.findViewById(R.id.send_words_bcoll).getVisibility());
		assertEquals(">客人乙:[pic]", last(b, list));
		await(() -> last(a, list).equals("<客人乙:[pic]"));

		click(a, R.id.content_bar_back);
		// The owner's back press only asks for confirmation; the screen finishes after the
		// dialog's left button.
		assertTrue(!a.isFinishing());
		confirmLeave();
		assertTrue(a.isFinishing());
		await(() -> ShadowToast.showedToast("房主已关闭该房间") && b.isFinishing());
	}

	@Test
	public void gameRoomFoundByNearbyUidsPlaysARound() {
		int list = R.id.game_room_list;
		UserModel host = signIn("玩家甲");
		// li "0" opens a game with no nearby users listed; the guest's li "0|" plus the host id
		// lets it find the host's room.
		Game_Room_Activity a = open(Game_Room_Activity.class, 0, "0");
		await(() -> ShadowToast.showedToast("房间创建成功"));
		assertEquals("玩家甲的游戏", title(a));

		// A nickname with a space and an ampersand must arrive intact in the join toast and title.
		signIn("玩家 乙&");
		Game_Room_Activity b = open(Game_Room_Activity.class, 0, "0|" + host.getid());
		await(() -> ShadowToast.showedToast("玩家 乙&已进入该房间") && title(b).equals("玩家甲的游戏"));
		click(b, R.id.game_room_kaiju);
		// Only the owner may start, so the guest's start click just shows a toast.
		assertEquals("只有房主才能开始游戏", ShadowToast.getTextOfLatestToast());

		// seats go in the order of readiness
		click(a, R.id.game_room_zhunbei);
		// Each ready player adds one row on both screens, and the order of readiness becomes seat
		// 1 for the host and seat 2 for the guest.
		await(() -> rows(a, list).size() == 1 && rows(b, list).size() == 1);
		click(b, R.id.game_room_zhunbei);
		await(() -> rows(a, list).size() == 2 && rows(b, list).size() == 2);
		click(a, R.id.game_room_kaiju);
		String p = "<游戏系统:游戏开始，共2人。你是";
		// Each player gets a private message with their seat number and word.
		await(() -> last(a, list).startsWith(p + "1号，你的词是：") && last(b, list).startsWith(p + "2号，你的词是："));
		// The seat text "1号，你的词是：" is 8 characters, so skipping p.length() plus 8 leaves only the
		// word, and the two players must have different words.
		assertNotEquals(last(a, list).substring(p.length() + 8), last(b, list).substring(p.length() + 8));

		for (Game_Room_Activity g : List.of(a, b)) {
			click(g, R.id.game_room_toupiao);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(2, d.getListView().getAdapter().getCount());
			// Both players vote for list item 1, the second player, so the vote result puts seat 2
			// out.
			shadowOf(d).clickOnItem(1);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		await(() -> last(a, list).startsWith("<游戏系统:投票结果：2号出局") && last(b, list).equals(last(a, list)));

		click(b, R.id.send_words_add);
		String dice = last(b, list);
		// The group captures the rolled value 1 to 6 and \1 requires the same number as the
		// punishment item, for example "随机摇到4点，将执行第4项惩罚".
		assertTrue(dice, dice.matches(">2号:随机摇到([1-6])点，将执行第\\1项惩罚"));
		await(() -> last(a, list).equals("<" + dice.substring(1)));
		say(a, "我的词能吃");
		// In the game others see messages under seat numbers, so the host's text shows as
		// "<1号:..." on the guest's screen.
		await(() -> last(b, list).equals("<1号:我的词能吃"));
		click(a, R.id.send_words_tofunc);
		sticker(a);
		// The host's own sticker row shows the nickname, while the guest sees it under seat "1号".
		assertEquals(">玩家甲:[pic]", last(a, list));
		await(() -> last(b, list).equals("<1号:[pic]"));
		click(b, R.id.content_bar_helper);
		assertTrue(last(b, list).startsWith("<游戏系统:提示，只有第一个创建游戏的玩家，才可以开始游戏"));

		click(b, R.id.content_bar_back);
		// A guest's back press leaves at once without a dialog, and the host's screen gets the
		// leave toast.
		assertTrue(b.isFinishing());
		await(() -> ShadowToast.showedToast("玩家 乙&已退出该房间"));
		click(a, R.id.content_bar_back);
		confirmLeave();
		assertTrue(a.isFinishing());
	}
}
