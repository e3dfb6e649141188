/*
 * Robolectric tests of the local SQLite stores. The user store must keep at most one signed-in
 * user, with the newest add replacing the old one, and report an empty user with id 0 after
 * clearing. After each helper's onUpgrade from version 1 to 2, the user, chat and encounter tables
 * must still accept a write and return it.
 */
package encounter.dbhelper;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import encounter.AppHost;
import encounter.model.ChatModel;
import encounter.model.EncounterModel;
import encounter.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserCmdTest extends AppHost {

	@Test
	public void keepsOneUserAndClears() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserCmd cmd = new UserCmd(ctx);
		assertFalse(cmd.hasuser());
		// With no stored user getone still returns a user object, with id 0.
		assertEquals(0, cmd.getone().getid());
		for (int id = 1; id <= 2; id++) {
			UserModel u = new UserModel();
			u.setid(id);
			u.setnickname("u" + id);
			cmd.adduser(u);
		}
		// Adding users 1 and 2 leaves only user 2, and the raw count of the myuser table confirms
		// a single row.
		assertEquals(2, cmd.getone().getid());
		assertEquals("u2", cmd.getone().getnickname());
		Cursor c = new UserDbHelper(ctx).getReadableDatabase().rawQuery("select count(*) from myuser", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		cmd.clearuser();
		assertFalse(cmd.hasuser());
		assertEquals(0, cmd.getone().getid());
	}

	@Test
	public void anUpgradeLeavesEveryTableUsable() {
		Context ctx = RuntimeEnvironment.getApplication();
		for (SQLiteOpenHelper h : new SQLiteOpenHelper[] { new UserDbHelper(ctx), new ChatDbHelper(ctx), new EncounterDbHelper(ctx) })
			h.onUpgrade(h.getWritableDatabase(), 1, 2);
		UserModel u = new UserModel();
		u.setid(5);
		new UserCmd(ctx).adduser(u);
		assertEquals(5, new UserCmd(ctx).getone().getid());
		ChatModel cm = new ChatModel();
		cm.settouid(7);
		cm.setmsg("hi");
		new ChatCmd(ctx).AddChat(cm);
		// The chat is read back by the other user's id 7 and page 1.
		assertEquals("hi", new ChatCmd(ctx).GetList(7, 1).get(0).getmsg());
		EncounterModel em = new EncounterModel();
		em.setuid(9);
		new EncounterCmd(ctx).Add(em);
		assertTrue(new EncounterCmd(ctx).hasuid(9));
	}
}
