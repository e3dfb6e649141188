/*
 * Opens a URL through an ACTION_VIEW intent. From KitKat on, it sends the intent to the first
 * activity that resolves it. On older versions it lets the system choose and ignores any launch
 * failure.
 */
package encounter.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.List;

public class OpenUrl {
	private Context context;
	private boolean kitKatOrLater = false;

	public OpenUrl(Context context) {
		this.context = context;
		// SDK_INT above JELLY_BEAN_MR2 (18) means API 19, KitKat, or later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			kitKatOrLater = true;
	}

	public void open(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		if (kitKatOrLater) {
			startFirstInterestedActivity(intent);
		} else {
			try {
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	// Opens the intent with the first activity that can handle it
	private void startFirstInterestedActivity(Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm
				.queryIntentActivities(intent, 0);
		if (activities != null) {
			// The loop returns after the first entry. An empty list therefore starts nothing and
			// shows no toast.
			for (int i = 0; i < activities.size(); i++) {
				ResolveInfo info = activities.get(i);
				// Naming a package and class makes the intent explicit, so no chooser appears.
				intent.setClassName(info.activityInfo.packageName,
						info.activityInfo.name);
				context.startActivity(intent);
				return;
			}
		} else
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

	}
}
