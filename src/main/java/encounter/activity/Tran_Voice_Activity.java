/*
 * Recording starts and stops with taps on tran_voice_start. The first tap starts SpeexRecorder on
 * its own thread and schedules tick. tick adds one to voice_length and, while isrecorder holds,
 * reschedules itself and posts message 2 so handler redraws the length label. A second tap, or
 * sub_btn while recording, stops the recorder, sets the result and finishes. onDestroy stops the
 * recorder for any other exit.
 */
package encounter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriria.doudoubbs.R;
import com.gauss.recorder.SpeexRecorder;

import encounter.ui.BaseActivity;

/**
 * Records Speex audio to a fixed file. The path and the length in seconds are returned with result
 * code RESULT_CANCELED (0).
 */
public class Tran_Voice_Activity extends BaseActivity implements View.OnClickListener {

    private View bar_back;
    private TextView bar_title;
    private View sub_btn;
    private ImageView tran_voice_start;
    private TextView tran_voice_len;
    /**
     * The same path is returned for every recording made here.
     */
    private String fileName = "/mnt/sdcard/gauss.spx";
    private SpeexRecorder recorderInstance = null;
    /**
     * True from the first tap on, and read by tick to decide whether to reschedule.
     */
    private boolean isrecorder = false;
    /**
     * Counted by tick, not measured from the audio.
     */
    private int voice_length = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tran_voice);
        initview();
        bar_title.setText("语音录制");
        bar_back.setOnClickListener(this);
        sub_btn.setOnClickListener(this);
        tran_voice_start.setOnClickListener(this);
    }

    private void initview() {
        bar_back = findViewById(R.id.content_bar_back);
        bar_title = (TextView) findViewById(R.id.content_bar_title);
        sub_btn = findViewById(R.id.sub_btn);
        this.tran_voice_start = (ImageView) findViewById(R.id.tran_voice_start);
        this.tran_voice_len = (TextView) findViewById(R.id.tran_voice_len);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tran_voice_start: {
                // A second tap stops the recorder and finishes the screen at once.
                if (this.isrecorder) {
                    tran_voice_start.setImageResource(R.drawable.voice_transcribe);
                    if (recorderInstance != null) {
                        recorderInstance.setRecording(false);
                    }
                    Intent it = new Intent();
                    it.putExtra("voice", fileName);
                    it.putExtra("voice_length", voice_length);
                    setResult(RESULT_CANCELED, it);
                    finish();
                } else {
                    tran_voice_start.setImageResource(R.drawable.voice_transcribe_stop);
                    this.isrecorder=true;
                    this.voice_length = 0;
                    // The recorder and its thread are created once; later calls only switch
                    // recording with setRecording.
                    if (recorderInstance == null) {
                        recorderInstance = new SpeexRecorder(fileName);
                        Thread th = new Thread(recorderInstance);
                        th.start();
                    }
                    // The first tick comes after 500 ms and the rest every 1000 ms, so a stop at
                    // 2.6 s reports 3 seconds (ticks at 0.5, 1.5 and 2.5 s).
                    handler.postDelayed(tick, 500);
                    recorderInstance.setRecording(true);
                }
            }
            break;
            case R.id.sub_btn: {
                // A result is set only while recording; otherwise the screen finishes without one.
                if (this.isrecorder) {
                    tran_voice_start.setImageResource(R.drawable.voice_transcribe);
                    if (recorderInstance != null) {
                        recorderInstance.setRecording(false);
                    }
                    Intent it = new Intent();
                    it.putExtra("voice", fileName);
                    it.putExtra("voice_length", voice_length);
                    setResult(RESULT_CANCELED, it);
                }
                finish();
            }
            break;
            case R.id.content_bar_back:
                finish();
                break;
        }
    }

    /**
     * Runs on the main thread through handler. The increment comes before the isrecorder check, so
     * a tick that runs after a stop still adds one but schedules nothing more.
     */
    Runnable tick = new Runnable() {
        @Override
        public void run() {
            voice_length++;
            if (isrecorder) {
                handler.postDelayed(tick, 1000);
                handler.sendEmptyMessage(2);
            }
        }
    };
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The count is printed as plain seconds, so 7 shows as "00:7.00".
                    tran_voice_len.setText("00:" + voice_length + ".00");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaving the screen in any way ends a recording that still runs, and with it the ticks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isrecorder = false;
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
    }
}
