package encounter.dbhelper;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import encounter.AppHost;
import encounter.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserCmdTest extends AppHost {

	@Test
	public void keepsOneUserAndClears() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserCmd cmd = new UserCmd(ctx);
		assertFalse(cmd.hasuser());
		assertEquals(0, cmd.getone().getid());
		for (int id = 1; id <= 2; id++) {
			UserModel u = new UserModel();
			u.setid(id);
			u.setnickname("u" + id);
			cmd.adduser(u);
		}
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
}
