/*
 * Checks how the board models read lenient single-quoted JSON. A top-level array keeps the
 * elements before the first bad one, but a nested list with any bad element comes back null as a
 * whole.
 */
package encounter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class BoardParseTest {
	@Test
	public void boardModelsKeepWhatParsesBeforeABadValue() {
		// The bare 7 ends the array, so only two models remain. In the second, ID 2 before the
		// string uid is kept and title after it is null.
		List<MsgBd> l = MsgBd.StringToArray("[{'ID':1,'isgroup':2,'voice_length':3,'voicelength':9,'title':'a'},"
				+ "{'ID':2,'uid':'x','title':'b'},7,{'ID':3}]");
		assertEquals(2, l.size());
		assertEquals(2, l.get(0).getisgroup());
		assertEquals(3, l.get(0).getvoice_length());
		assertEquals(2, l.get(1).getID());
		assertNull(l.get(1).gettitle());
		assertEquals(0, MsgBd.StringToArray("{}").size());

		// The detail takes voicelength (4), whereas the list model took voice_length (3) and
		// ignored voicelength.
		MsgBdDetail d = MsgBdDetail.StringToModel("{'voicelength':4,'voice_length':9,'words':'w',"
				+ "'replylist':[{'id':1,'list':[{'id':2,'list':[{'id':3,'msg':'deep'}]}]}]}");
		assertEquals(4, d.getvoice_length());
		assertEquals("deep", d.getreplylist().get(0).getlist().get(0).getlist().get(0).getmsg());
		assertNull(MsgBdDetail.StringToModel("{'words':'w'}").getreplylist());
		d = MsgBdDetail.StringToModel("{'words':'w','replylist':[{'id':1},{'id':'x'}]}");
		assertEquals("w", d.getwords());
		assertNull(d.getreplylist());

		List<MsgBdReplyList> r = MsgBdReplyList.StringToArray("[{'id':1,'msg':'m','list':[{'id':2},{'id':'x'}]},{'id':'y'},{'id':4}]");
		assertEquals(1, r.size());
		assertEquals("m", r.get(0).getmsg());
		assertNull(r.get(0).getlist());

		assertEquals(200, MsgAndCode.StringToModel("{'code':200,'msg':'ok','lv':2}").getcode());
		// Text that is not JSON still gives a model, with code 0.
		assertEquals(0, MsgAndCode.StringToModel("oops").getcode());
	}
}
