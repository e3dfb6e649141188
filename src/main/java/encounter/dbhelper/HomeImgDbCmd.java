/*
 * Caches home-page banner entries in the HomeImg table and supplies a built-in set of three
 * banners when the table is empty. AddList replaces the whole table with a new list, getList reads
 * it back, and getlv reports the lv of the last row read. The constructor runs the helper's create
 * statement itself, and its IF NOT EXISTS clause makes that do nothing once the table exists.
 */
package encounter.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renriria.doudoubbs.R;

import encounter.model.HomeImg;
import encounter.util.Config;

import java.util.ArrayList;
import java.util.List;

public class HomeImgDbCmd {
	private HomeImgDbHelper dbhelper;

	public HomeImgDbCmd(Context context) {
		dbhelper = new HomeImgDbHelper(context);
		dbhelper.onCreate(dbhelper.getWritableDatabase());
	}

	public void AddList(List<HomeImg> list) {
		// Deleting first makes AddList a full replace, so afterwards the table holds exactly the
		// given entries; an empty list leaves it empty and getList then falls back to the
		// defaults.
		dbhelper.getWritableDatabase().execSQL("delete from HomeImg");
		for (HomeImg model : list) {
			ContentValues cv = new ContentValues();
			cv.put("imgurl", model.getimgurl());
			cv.put("clickurl", model.getclickurl());
			cv.put("title", model.gettilte());
			cv.put("type", model.gettype());
			cv.put("lv", model.getlv());
			dbhelper.getWritableDatabase().insert("HomeImg", null, cv);
		}
	}

	public List<HomeImg> getList() {
		List<HomeImg> list = new ArrayList<HomeImg>();
		Cursor c = dbhelper.getReadableDatabase().rawQuery(
				"select * from HomeImg ", null);

		while (c.moveToNext()) {
			HomeImg model = new HomeImg();
			model.setclickurl(c.getString(c.getColumnIndex("clickurl")));
			model.setimgurl(c.getString(c.getColumnIndex("imgurl")));
			model.settitle(c.getString(c.getColumnIndex("title")));
			model.setlv(c.getInt(c.getColumnIndex("lv")));
			model.settype(c.getInt(c.getColumnIndex("type")));
			list.add(model);
		}
		c.close();
		// When the table is empty, the built-in banners are returned instead.
		if (list.size() == 0) {
			list = initialdata();
		}

		return list;
	}
	/**
	 * Builds the three fallback banners from drawable resources, not image URLs, with type 0, 2
	 * and 1 in that order; they are never written to the table, so getList builds them again on
	 * each call while it stays empty.
	 */
	private List<HomeImg> initialdata(){
		List<HomeImg> list = new ArrayList<HomeImg>();
		HomeImg model1 = new HomeImg();
		model1.setimgresource(R.drawable.banner1);
		model1.settitle("");
		model1.setclickurl(Config.theurl+"");
		model1.settype(0);
		list.add(model1);
		HomeImg model2 = new HomeImg();
		model2.setimgresource(R.drawable.banner2);
		model2.setclickurl("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DGROUP_KEY_PLACEHOLDER");
		model2.settype(2);
		list.add(model2);
		HomeImg model3 = new HomeImg();
		model3.setimgresource(R.drawable.banner3);
		model3.setclickurl(Config.theurl+"/luntan/list.aspx?id=3");
		model3.settype(1);
		list.add(model3);
		return list;
	}

	/**
	 * Returns 1 when the table has no rows; otherwise each pass overwrites lv, so the last row in
	 * cursor order wins, and rows with lv 3 then 4 give 4.
	 */
	public int getlv() {
		int lv = 1;
		Cursor c = dbhelper.getReadableDatabase().rawQuery(
				"select lv from HomeImg ", null);

		while (c.moveToNext()) {
			lv = c.getInt(c.getColumnIndex("lv"));
		}
		c.close();
		return lv;
	}
}
