/*
 * Downloads a Speex voice clip into /sdcard/doudou/ if it is not already there, plays it, and
 * moves a progress bar once per second for the clip's length. The four-argument palyFromUrl turns
 * a relative path into a full URL with Config.theurl, switches the icon to its stop image and
 * calls the three-argument overload. That overload refuses any target outside the folder, then
 * either downloads and plays or plays the cached file. Both routes end in playfilepath, which
 * starts the tick loop. The Handler and tick share second, voice_length, pb and playimg, so pb
 * must be set before playfilepath runs.
 */
package encounter.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.beans.helper.HttpUtils;
import com.beans.helper.exception.HttpException;
import com.beans.helper.http.ResponseInfo;
import com.beans.helper.http.callback.RequestCallBack;
import com.renriria.doudoubbs.R;
import com.gauss.recorder.SpeexPlayer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioPlayHelper {
	private Context context;
	private ProgressBar pb;
	private int voice_length = 1;
	private float second = 0.01f;
	private ImageView playimg = null;
	// Advances the progress bar once per second until the clip length is reached
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				second = second + 1;
				// Example: voice_length 10 and second 1.01 give p = 10.1, so the bar shows 10.
				// Once second reaches voice_length, the bar goes back to 0 and the play icon
				// returns.
				if (voice_length > second) {
					float p = second / voice_length * 100f;
					pb.setProgress((int) p);
					handler.postDelayed(tick, 1000);
				} else {
					pb.setProgress(0);
					if (playimg != null)
						playimg.setImageResource(R.drawable.voice_playaction);
				}
			}
		};
	};
	Runnable tick = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(2);
		}
	};

	public AudioPlayHelper(Context context) {
		this.context = context;
	}

	public void palyFromUrl(String url, ProgressBar pb, int voice_length,
			ImageView img) {
		playimg = img;
		String s = "";
		// Any url not starting with "http" counts as a server-relative path.
		if (!url.startsWith("http"))
			s = Config.theurl + url;
		else
			s = url;
		playimg.setImageResource(R.drawable.voice_stop);
		palyFromUrl(s, pb, voice_length);
	}

		public void palyFromUrl(String url, ProgressBar pb, int voice_length) {
		this.pb = pb;
		this.voice_length = voice_length;
		HttpUtils http = new HttpUtils();
		File file = new File("/sdcard/doudou/");
		if (!file.exists())
			file.mkdir();
		// Used as the file name when the URL cannot be parsed.
		String urlfilename = "1.spx";
		try {
			urlfilename = new URL(url).getFile();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// getFile keeps the leading slash, any subdirectories and any query string. For example,
		// "/v/a.spx" becomes "/sdcard/doudou//v/a.spx".
		final String filepath = "/sdcard/doudou/" + urlfilename;
		File tf = new File(filepath);
		// Canonical paths resolve "../" segments, so a URL path cannot write or read outside the
		// cache folder.
		if (!isInsideFolder(file, tf)) {
			Log.e("sss", "aaa");
			return;
		}
		if (!tf.exists()) {
		
			http.download(url, filepath, false, false,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							Log.e("sss", "d");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							Log.e("sss", "da");
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							playfilepath(filepath);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.e("sss", "aaa");
							if (playimg != null)
								playimg.setImageResource(R.drawable.voice_playaction);
						}
					});
		} else {
			playfilepath(filepath);
		}
	}

	private static boolean isInsideFolder(File base, File target) {
		try {
			// The separator is appended so that a sibling such as "/sdcard/doudou2" does not pass
			// the prefix test.
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public void playfilepath(String filepath) {
		handler.sendEmptyMessage(2);
		SpeexPlayer splayer = new SpeexPlayer(filepath);
		splayer.startPlay();
	}
}
