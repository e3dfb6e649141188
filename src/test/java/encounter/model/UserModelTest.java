/*
 * Checks the login-reply parsers. A refusal, null, empty text, HTML or an array each give a
 * UserModel with id 0 and an MCode with code 0 and a null message. A user field of the wrong type
 * leaves it and the fields after it at their defaults.
 */
package encounter.model;

import static org.junit.Assert.*;

import encounter.AppHost;

import org.junit.Test;

public class UserModelTest extends AppHost {

	@Test
	public void refusalsAndBadRepliesParseAsNoUser() {
		// a refusal read as a user has id 0, read as MCode it carries its code and message
		String refusal = "{\"code\":1,\"msg\":\"账号或密码错误\"}";
		assertEquals(0, UserModel.StringToUmodel(refusal).getid());
		MCode m = MCode.StringToMcode(refusal);
		assertEquals(1, m.getcode());
		assertEquals("账号或密码错误", m.getmsg());
		for (String bad : new String[] { null, "", "<html>", "[]" }) {
			assertEquals(0, UserModel.StringToUmodel(bad).getid());
			assertEquals(0, MCode.StringToMcode(bad).getcode());
			assertNull(MCode.StringToMcode(bad).getmsg());
		}
		// Without a code key, the code stays 0 even when msg is present.
		assertEquals(0, MCode.StringToMcode("{\"msg\":\"m\"}").getcode());
	}

	@Test
	public void userFieldsParseUntilAWrongType() {
		UserModel u = UserModel.StringToUmodel("{\"id\":7,\"lv\":2,\"score\":9,\"sex\":2,\"nickname\":\"n\","
				+ "\"img\":\"i\",\"info\":\"f\",\"account\":\"a\",\"password\":\"p\"}");
		assertEquals("7 2 9 2 n i f a p", u.getid() + " " + u.getlv() + " " + u.getscore() + " " + u.getsex() + " "
				+ u.getnickname() + " " + u.getimg() + " " + u.getinfo() + " " + u.getaccount() + " " + u.getpassword());
		// A string lv leaves lv at 0 and nickname, which follows it, null, while id before it is
		// kept.
		u = UserModel.StringToUmodel("{\"id\":7,\"lv\":\"high\",\"nickname\":\"n\"}");
		assertEquals(7, u.getid());
		assertEquals(0, u.getlv());
		assertNull(u.getnickname());
	}
}
