/*
 * Stand-in for the Speex voice player (com.gauss.recorder.SpeexPlayer).
 * startPlay() plays the file on a thread of its own through Android's AudioTrack, as written by
 * SpeexRecorder: raw PCM samples, 8000 Hz, mono, 16-bit.
 */
package com.gauss.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpeexPlayer {
	private final String fileName;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
	}

	public void startPlay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}).start();
	}

	private void play() {
		int size = AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		byte[] buf = new byte[size];
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			track.play();
			int n;
			while ((n = in.read(buf)) > 0) {
				track.write(buf, 0, n);
			}
			track.stop();
		} catch (IOException e) {
			Log.e("SpeexPlayer", e.toString());
		} finally {
			track.release();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
