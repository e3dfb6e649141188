/*
 * Checks that MyReplyList.StringToArray keeps the replies parsed before the first element with a
 * wrongly typed id. Null, empty, non-array or non-object input gives an empty list rather than
 * null.
 */
package encounter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import encounter.AppHost;

import java.util.List;

import org.junit.Test;

public class MyReplyListTest extends AppHost {
	@Test
	public void repliesParseUntilABadElement() {
		List<MyReplyList> l = MyReplyList.StringToArray("[{\"id\":3,\"time\":\"t\",\"msg\":\"re\",\"mainmsg\":\"post\","
				+ "\"mainname\":\"ann\"},{},{\"id\":\"x\"},{\"id\":5}]");
		assertEquals(2, l.size());
		MyReplyList r = l.get(0);
		assertEquals(3, r.getid());
		assertEquals("t|re|post|ann", r.gettime() + "|" + r.getmsg() + "|" + r.getmainmsg() + "|" + r.getmainname());
		// The empty object still counts, with id 0 and null fields.
		assertEquals(0, l.get(1).getid());
		assertNull(l.get(1).getmsg());
		for (String bad : new String[] { null, "", "{\"code\":1}", "[1]" })
			assertEquals(0, MyReplyList.StringToArray(bad).size());
	}
}
