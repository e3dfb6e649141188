/*
 * Launch screen that starts the Baidu push service and SMSSDK, then routes the user. With a user
 * stored through UserCmd, message 3 is posted with a 3-second delay and the handler then opens the
 * main tabs and finishes. Without one, the bottom view is shown and its register and login buttons
 * each open their screen and finish. Listeners are attached only in the no-user case.
 */
package encounter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.smssdk.SMSSDK;

import com.baidu.android.pushservice.PushManager;
import com.renriria.doudoubbs.R;

import encounter.dbhelper.UserCmd;
import encounter.ui.BaseActivity;

public class Start_Activity extends BaseActivity implements View.OnClickListener {
    private View bottom_view;
    private View reg_btn;
    private View login_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushManager.startWork(getApplicationContext(), 0, "YOUR_PUSH_API_KEY");
        // SMSSDK is set up here so the sign-up screens opened from this one can request codes.
        SMSSDK.initSDK(context, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        setContentView(R.layout.activity_start_view);
        this.bottom_view = findViewById(R.id.bottom_view);
        this.reg_btn = findViewById(R.id.reg_btn);
        this.login_btn = findViewById(R.id.login_btn);
        ucmd = new UserCmd(context);
        if (ucmd.hasuser()) {
            Message msg = new Message();
            msg.what = 3;
            // 3000 ms delay; the handler matches on what == 3.
            handler.sendMessageDelayed(msg, 3000);
        } else {
            bottom_view.setVisibility(View.VISIBLE);
            reg_btn.setOnClickListener(this);
            login_btn.setOnClickListener(this);
        }
    }

    private UserCmd ucmd;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: //自动登陆，转向首页面
                    startActivity(new Intent(context, Main_Tab_Activity.class));
                    Start_Activity.this.finish();
                    break;
            }
        }
    };

    /**
     * Leaving the splash before the delay ends cancels the move to the main tabs.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(3);
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn:
                startActivity(new Intent(context, Reg_Activity.class));
                // Finishing keeps the back button from returning to the launch screen.
                this.finish();
                break;
            case R.id.login_btn:
                startActivity(new Intent(context, Login_Activity.class));
                this.finish();
                break;
        }
    }
}
