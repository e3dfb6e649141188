/*
 * Robolectric test of the home banner store, which falls back to three built-in drawable banners
 * and a level of 1 until newer banners are added from the server. Publishing a post with an image
 * makes the server report a new banner above the stored level; adding it moves the stored level to
 * its own. Parsing drops an entry that lacks fields, and adding an empty list keeps the built-in
 * banners.
 */
package encounter.dbhelper;

import static org.junit.Assert.assertEquals;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.model.HomeImg;
import encounter.model.UserModel;
import encounter.netconn.HomeImgConn;
import encounter.netconn.MsgBdConn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeImgDbCmdTest extends AppHost {
	@Test
	public void keepsNewestBannersElseBuiltIn() {
		HomeImgDbCmd db = new HomeImgDbCmd(RuntimeEnvironment.getApplication());
		assertEquals(3, db.getList().size());
		assertEquals(R.drawable.banner1, db.getList().get(0).getimgresource());
		// Level 1 is what the first request for new banners sends when nothing has been stored.
		assertEquals(1, db.getlv());

		UserModel u = register("banner");
		call(l -> MsgBdConn.Publish("", "/upload/b.jpg", 1, 2, 0, "banner post", u.getid(), "", 0, l));
		// The request asks for banners newer than the stored level; the published post with an
		// image comes back as one.
		db.AddList(HomeImgConn.StringToList(call(l -> HomeImgConn.GetNewImgs(db.getlv(), l))));
		List<HomeImg> kept = db.getList();
		HomeImg newest = kept.get(kept.size() - 1);
		assertEquals("banner post", newest.gettilte());
		assertEquals("/upload/b.jpg", newest.getimgurl());
		assertEquals(newest.getlv(), db.getlv());
		// After the level moves to the newest banner's level, the same request returns an empty
		// JSON array.
		assertEquals("[]", call(l -> HomeImgConn.GetNewImgs(db.getlv(), l)));

		// Of the two entries only the first, with all fields, is kept; the second has only imgurl.
		assertEquals(1, HomeImgConn.StringToList("[{'clickurl':'','imgurl':'a','lv':5,'title':'t','type':1},{'imgurl':'b'}]").size());
		db.AddList(new ArrayList<HomeImg>());
		assertEquals(R.drawable.banner2, db.getList().get(1).getimgresource());
	}
}
