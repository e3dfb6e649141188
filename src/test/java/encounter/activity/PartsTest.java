/*
 * Robolectric smoke test of screens with little logic of their own: TestActivity publishes a
 * sample post, whose success is logged under the tag "aaa" and whose title and address are then
 * read back from the server. Two list screens are then only built, and OpenUrl is checked to start
 * the activity that the package manager resolves for a view intent.
 */
package encounter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import encounter.AppHost;
import encounter.model.MsgBd;
import encounter.netconn.MsgBdConn;
import encounter.util.OpenUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PartsTest extends AppHost {
	@Test
	public void sampleIsPublishedPlainScreensOpenUrlOpens() {
		register(null);
		Robolectric.buildActivity(TestActivity.class).setup();
		// The publish answer arrives asynchronously, so the test waits for the first log line
		// under the tag "aaa" before checking its text.
		await(() -> !ShadowLog.getLogsForTag("aaa").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("aaa").get(0).msg.contains("发布成功"));
		// The sample post is looked up at 12.06, 21.21, the place where TestActivity publishes it.
		MsgBd m = MsgBd.StringToArray(call(l -> MsgBdConn.GetList(0, 12.06f, 21.21f, 1, l))).get(0);
		assertEquals("标题", m.gettitle());
		assertEquals("北京市海淀区", m.getaddr());

		Robolectric.buildActivity(Encounter_List_Activity.class).setup();
		Activity a = Robolectric.buildActivity(Lbs_List_Activity.class).setup().get();
		Uri page = Uri.parse("http://example.org/page");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		// Without a registered resolver for this view intent the shadow package manager would find
		// no browser, so a fake one is added before the URL is opened.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
		new OpenUrl(a).open(page.toString());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("org.example.browser.Main", open.getComponent().getClassName());
		assertEquals(page, open.getData());
	}
}
