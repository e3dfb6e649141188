/*
 * Robolectric tests of the main tab screen and its nearby-people page. A GPS fix is put in the
 * shadow LocationManager before the tabs are built, so the page asks for people near a random
 * place; other users are made near by reporting their own position there first. A Bluetooth LE
 * scan result carrying a user id then brings that user to the top of the list, and a
 * pull-to-refresh must keep that order. The static helpers are also used by ProfileTest.
 */
package encounter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.model.UserModel;
import encounter.netconn.UserConn;
import encounter.ui.PullToRefreshBase;
import encounter.ui.PullToRefreshListView;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class NearbyTest extends AppHost {
	/** Main tabs after a GPS fix at a place of its own (a whole degree from others' places). */
	static Main_Tab_Activity tabs(float[] p) {
		// The fix needs a current time, otherwise the screen could treat the last known location
		// as stale; it is set as the last known GPS location before the activity is built, so the
		// first lookup already sees it.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p[0]);
		l.setLongitude(p[1]);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		return Robolectric.buildActivity(Main_Tab_Activity.class).setup().get();
	}

	static float[] place() {
		Random r = new Random();
		// Latitude falls between -10 and about -49.99 and longitude between 100 and about 159.99;
		// for example nextInt results 5 and 30 give a latitude of -10 - 5 - 0.30 = -15.3.
		return new float[] { -10 - r.nextInt(40) - r.nextInt(100) / 100f, 100 + r.nextInt(60) + r.nextInt(100) / 100f };
	}

	static ListView list(View a, int id) {
		// The pull-to-refresh widget wraps the ListView that holds the rows, so adapters and
		// clicks are reached through the refreshable view.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static void refresh(View a, int id) {
		// Calls the widget's private refresh listener directly, as a completed pull gesture would.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener>getField(a.findViewById(id), "listener").onRefresh();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String name(ListView l, int i) {
		// An index past the end yields an empty name instead of an exception, so callers can await
		// row 0 before the list fills.
		return i < l.getAdapter().getCount() ? text(l.getAdapter().getView(i, null, l), R.id.item_encounter_nick) : "";
	}

	static boolean has(ListView l, String nick) {
		// A null adapter counts as no rows, so await can call this before the first answer
		// arrives.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (name(l, i).equals(nick))
				return true;
		return false;
	}

	@Test
	public void tabBarSwitchesPagesAndNameOpensLoginOrProfile() {
		Main_Tab_Activity a = Robolectric.buildActivity(Main_Tab_Activity.class).setup().get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vPager);
		// The pager has three pages and opens on the middle one; each tab label click moves to its
		// own page: encounter to 0, school to 1, beans to 2.
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		a.findViewById(R.id.bar_t_encounter).performClick();
		assertEquals(0, vp.getCurrentItem());
		a.findViewById(R.id.bar_t_beans).performClick();
		assertEquals(2, vp.getCurrentItem());
		a.findViewById(R.id.bar_t_school).performClick();
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(2);
		// The label of the current page is drawn in the opaque colour 0xff0098ff, checked here
		// after moving the pager directly.
		assertEquals(0xff0098ff, ((TextView) a.findViewById(R.id.bar_t_beans)).getCurrentTextColor());
		assertEquals("聊天室(0人)", text(a.getWindow().getDecorView(), R.id.user_chatroom_label));
		// With nobody signed in, a click on the name area opens login; after signIn a fresh
		// activity shows the nick and the same click opens the user's detail screen.
		a.findViewById(R.id.user_nick).performClick();
		assertEquals(Login_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		signIn("tabuser");
		a = Robolectric.buildActivity(Main_Tab_Activity.class).setup().get();
		assertEquals("tabuser", text(a.getWindow().getDecorView(), R.id.user_nick));
		a.findViewById(R.id.user_nick).performClick();
		assertEquals(User_Detail_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyPeopleAfterFixBeaconUserOnTopAndRefresh() {
		// on a phone whose locale writes decimals with a comma
		Locale.setDefault(Locale.GERMANY);
		float[] p = place();
		UserModel other = register("near1");
		// Reporting near1's own position at the same place makes that user show up as nearby for
		// the seeker.
		call(l -> UserConn.GetNearPeople(p[0], p[1], 1, other.getid(), l));
		UserModel beacon = register("beacon");
		signIn("seeker");
		Main_Tab_Activity a = tabs(p);
		View root = a.getWindow().getDecorView();
		ListView near = list(root, R.id.encounter_listview);
		await(() -> has(near, "near1"));
		assertEquals(View.GONE, root.findViewById(R.id.encounter_nodata).getVisibility());

		// iBeacon frame: feeler UUID, major 0, minor = the user's id
		ByteBuffer b = ByteBuffer.wrap(new byte[30]).put(new byte[] { 2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15 });
		// Two longs form the 16-byte UUID, then major and minor; minor holds the low 16 bits of
		// the beacon user's id; the 9 header bytes, 16 UUID bytes and 4 bytes of major and minor
		// fill 29 of the 30, leaving one zero byte.
		b.putLong(0x7CB216698422435DL).putLong(0x882A2EB81E14159EL).putShort((short) 0).putShort((short) beacon.getid());
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// The shadow adapter hands back the one registered LE scan callback, which gets this frame
		// as if scanned at -50 dBm from a made-up device address.
		shadowOf(bt).getSingleLeScanCallback().onLeScan(bt.getRemoteDevice("00:11:22:33:44:55"), -50, b.array());
		await(() -> name(near, 0).equals("beacon"));

		UserModel later = register("near2");
		call(l -> UserConn.GetNearPeople(p[0], p[1], 1, later.getid(), l));
		// After the refresh the new nearby user must appear while the beacon user stays on row 0.
		refresh(root, R.id.encounter_listview);
		await(() -> has(near, "near2"));
		assertEquals("beacon", name(near, 0));

		// The no-data button switches the pager to page 1.
		root.findViewById(R.id.encounter_nodata_btn).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
	}
}
