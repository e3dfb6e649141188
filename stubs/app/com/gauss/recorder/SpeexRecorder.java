/*
 * Stand-in for the Speex voice recorder (com.gauss.recorder.SpeexRecorder).
 * Run on its own thread: run() waits until setRecording(true), then records from Android's
 * AudioRecord (microphone, 8000 Hz, mono, 16-bit) into the file while recording is on, and ends
 * when it is turned off. The file holds the raw PCM samples (16000 bytes a second), a plain
 * stand-in for the Speex encoding; SpeexPlayer plays such files. Needs the RECORD_AUDIO permission.
 */
package com.gauss.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SpeexRecorder implements Runnable {
	static final int SAMPLE_RATE = 8000;

	private final String fileName;
	private final Object lock = new Object();
	private volatile boolean recording = false;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void setRecording(boolean recording) {
		synchronized (lock) {
			this.recording = recording;
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		synchronized (lock) {
			while (!recording) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		byte[] buf = new byte[size];
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			rec.startRecording();
			while (recording) {
				int n = rec.read(buf, 0, buf.length);
				if (n > 0) {
					out.write(buf, 0, n);
				}
			}
			rec.stop();
		} catch (IOException e) {
			Log.e("SpeexRecorder", e.toString());
		} finally {
			rec.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
