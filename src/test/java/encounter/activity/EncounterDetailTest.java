/*
 * Checks the encounter detail screen for another user. This covers its header from the "far" and
 * "time" extras plus the server profile, the like and unlike buttons, the local remind toggle and
 * the button that opens chat. Like state is read back from the server with UserConn.GetLike. A
 * newly opened activity shows how the screen draws that state, read as the resource id behind a
 * button's top compound drawable.
 */
package encounter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.dbhelper.EncounterCmd;
import encounter.model.UserModel;
import encounter.netconn.UserConn;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EncounterDetailTest extends AppHost {
	private Encounter_Detail_Activity open(int touid) {
		Intent i = new Intent().putExtra("touid", touid).putExtra("far", 12f).putExtra("time", "1分钟前");
		return Robolectric.buildActivity(Encounter_Detail_Activity.class, i).setup().get();
	}

	private static int top(Encounter_Detail_Activity a, int id) {
		// Index 1 of getCompoundDrawables is the top drawable; its shadow reports the resource it
		// was created from.
		return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private String like(UserModel me, UserModel to) {
		return call(l -> UserConn.GetLike(me.getid(), to.getid(), l));
	}

	@Test
	public void likeRemindAndChat() {
		UserModel me = signIn("me");
		UserModel to = register("lily");
		Encounter_Detail_Activity a = open(to.getid());
		await(() -> "lily".equals(((TextView) a.findViewById(R.id.detail_name)).getText().toString()));
		assertEquals("1级", ((TextView) a.findViewById(R.id.detail_lv)).getText().toString());
		// The far extra 12f is shown formatted as a float.
		assertEquals("相距12.0米", ((TextView) a.findViewById(R.id.detail_far)).getText().toString());

		a.findViewById(R.id.detail_like).performClick();
		// GetLike reports result 1 after a like and -1 after an unlike.
		await(() -> like(me, to).contains("\"result\":1"));
		Encounter_Detail_Activity b = open(to.getid());
		await(() -> top(b, R.id.detail_like) == R.drawable.like_hover);
		b.findViewById(R.id.detail_unlike).performClick();
		await(() -> like(me, to).contains("\"result\":-1"));
		Encounter_Detail_Activity c = open(to.getid());
		await(() -> top(c, R.id.detail_unlike) == R.drawable.unlike_hover);

		EncounterCmd ecmd = new EncounterCmd(c);
		c.findViewById(R.id.detail_remind).performClick();
		// Remind is stored locally through EncounterCmd, so it is checked without waiting; a new
		// activity then shows its hover drawable.
		assertTrue(ecmd.hasuid(to.getid()));
		assertEquals(R.drawable.remd_hover, top(open(to.getid()), R.id.detail_remind));
		c.findViewById(R.id.detail_remind).performClick();
		assertFalse(ecmd.hasuid(to.getid()));

		c.findViewById(R.id.sub_btn).performClick();
		// The chat intent carries the user's id as "uid" and the loaded name as "name", the extras
		// ChatTest's open passes.
		Intent chat = shadowOf(c).getNextStartedActivity();
		assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
		assertEquals(to.getid(), chat.getIntExtra("uid", 0));
		assertEquals("lily", chat.getStringExtra("name"));
	}
}
