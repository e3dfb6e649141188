/*
 * Checks Start_Activity's launch paths. With no stored user it shows the bottom view, whose login
 * button opens Login_Activity. With a signed-in user it starts Main_Tab_Activity after a wait. On
 * launch it obtains push ids and stores them through ShareUtils.
 */
package encounter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppHost {
	@Test
	public void showsRegisterAndLoginWithoutUser() {
		Start_Activity a = Robolectric.buildActivity(Start_Activity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_view).getVisibility());
		a.findViewById(R.id.login_btn).performClick();
		// With no user the login button starts Login_Activity at once, so no wait is needed.
		assertEquals(Login_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedUserOpensMainTabs() {
		signIn("launch");
		Start_Activity a = Robolectric.buildActivity(Start_Activity.class).setup().get();
		// The tabs are started asynchronously, so the test waits before taking the intent.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(Main_Tab_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindsPushAndStoresIds() {
		Start_Activity a = Robolectric.buildActivity(Start_Activity.class).setup().get();
		ShareUtils su = new ShareUtils(a);
		// The channel id arrives later than startup; once it is set, the push user id must be
		// stored as well.
		await(() -> !su.getchannelid().isEmpty());
		assertFalse(su.getbduserid().isEmpty());
	}
}
