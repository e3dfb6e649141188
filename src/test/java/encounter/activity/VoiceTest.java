/*
 * Robolectric test of voice notes: recording on the voice screen with a shadow audio source,
 * uploading a voice file and playing it back from the server's path. The recorder writes a fixed
 * file on external storage whose length shows whether recording is running. The last part checks
 * that leaving the screen by its back button stops a recording that is still writing.
 */
package encounter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.AppHost;
import encounter.model.MCode;
import encounter.model.UserModel;
import encounter.netconn.MsgBdConn;
import encounter.util.AudioPlayHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

public class VoiceTest extends AppHost {
	@Test
	public void recordUploadAndPlay() throws Exception {
		UserModel me = signIn("me");
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				try {
					// Sleeping size * 1000 / 16000 ms per read feeds audio at 16000 bytes per
					// second of real time, for example 3200 bytes every 200 ms, so the shown
					// length follows the wall clock.
					Thread.sleep(size * 1000L / 16000);
				} catch (InterruptedException e) {
				}
				// Setting one byte makes each buffer non-silent.
				b[off] = 7;
				return size;
			}
		});
		File rec = new File("/mnt/sdcard/gauss.spx");
		// Deleting the old recording first lets the length checks below show that this run wrote
		// it.
		rec.delete();
		Tran_Voice_Activity t = Robolectric.buildActivity(Tran_Voice_Activity.class).setup().get();
		t.findViewById(R.id.tran_voice_start).performClick();
		TextView len = t.findViewById(R.id.tran_voice_len);
		// The second tap on the start button stops the recording once two seconds are shown.
		await(() -> len.getText().toString().equals("00:2.00"));
		t.findViewById(R.id.tran_voice_start).performClick();
		Intent res = shadowOf(t).getResultIntent();
		assertEquals(0, shadowOf(t).getResultCode());
		assertEquals(rec.getPath(), res.getStringExtra("voice"));
		// The result carries the file path and the length in whole seconds, 2 here.
		assertEquals(2, res.getIntExtra("voice_length", 0));
		await(() -> rec.length() > 0);

		File voice = File.createTempFile("voice", ".spx");
		byte[] bytes = new byte[16000];
		// A single non-zero byte lets the downloaded copy be compared with the upload byte for
		// byte.
		bytes[9] = 5;
		Files.write(voice.toPath(), bytes);
		// The upload answer's message field holds the server path of the stored voice file.
		String path = MCode.StringToMcode(call(l -> MsgBdConn.UpdVoices(voice, me.getid(), 1, l))).getmsg();
		ProgressBar pb = new ProgressBar(t, null, android.R.attr.progressBarStyleHorizontal);
		ImageView img = new ImageView(t);
		new AudioPlayHelper(t).palyFromUrl(path, pb, 3, img);
		// Starting playback swaps the icon to the stop drawable at once; after playback ends it
		// returns to the play drawable and progress goes back to 0.
		assertEquals(R.drawable.voice_stop, shadowOf(img.getDrawable()).getCreatedFromResId());
		await(() -> pb.getProgress() == 33);
		// Playback first downloads the file to /sdcard/doudou followed by the server path, and
		// that copy must equal the uploaded bytes.
		assertArrayEquals(bytes, Files.readAllBytes(new File("/sdcard/doudou" + path).toPath()));
		await(() -> shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.voice_playaction);
		assertEquals(0, pb.getProgress());

		// leaving the screen by its back button ends a recording that still runs
		ActivityController<Tran_Voice_Activity> left = Robolectric.buildActivity(Tran_Voice_Activity.class).setup();
		left.get().findViewById(R.id.tran_voice_start).performClick();
		await(() -> rec.length() > 0);
		left.get().findViewById(R.id.content_bar_back).performClick();
		assertTrue(left.get().isFinishing());
		// The controller runs pause, stop and destroy in the order Android would after finish.
		left.pause().stop().destroy();
		Thread.sleep(300);
		// After a 300 ms settle, the file must not grow over the next 500 ms, which shows
		// recording stopped.
		long kept = rec.length();
		Thread.sleep(500);
		assertEquals(kept, rec.length());
	}
}
