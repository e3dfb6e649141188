/*
 * The start: the host's part for running the app on this machine. Robolectric is the app's host
 * here; this launcher starts the stand-in servers on 127.0.0.1 (the backend replacement and the
 * XMPP room server), points Config at them, provides the device folders that the code writes, a
 * mounted external storage and the phone's media store (MediaStoreStandIn),
 * launches the app from its launcher activity and prints the texts and buttons of the screen that
 * it shows. Run it with the README's start command.
 */
package standin;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import encounter.activity.Start_Activity;
import encounter.util.Config;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the servers, points Config at them and gives the app the storage a device has. */
	public static void host() {
		Config.theurl = Backend.start().url();
		RoomServer.start();
		Config.xmpphost = "127.0.0.1";
		new File("/sdcard/doudou").mkdirs();
		new File("/mnt/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void start() {
		host();
		Activity activity = Robolectric.buildActivity(Start_Activity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println((v instanceof Button || v.isClickable() ? "[button] " : "")
					+ ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
