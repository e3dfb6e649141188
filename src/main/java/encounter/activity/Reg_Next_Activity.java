/*
 * Second step of sign-up: takes the phone number from the "account" extra, lets the user ask for
 * the SMS code again, and submits number, password and code to UserConn.Reg. A reply with a
 * positive user id is stored locally, push is registered and the main tabs open; otherwise the
 * server's MCode message is shown. The resend countdown runs by handing off between threadstart,
 * which works on a new thread each second, and handler, which updates the button on the main
 * thread. The two share the thesecond field.
 */
package encounter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.renriria.doudoubbs.R;

import encounter.dbhelper.UserCmd;
import encounter.model.MCode;
import encounter.model.UserModel;
import encounter.netconn.MsgConn;
import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;
import encounter.util.HttpStatusListener;
import encounter.util.ShareUtils;

public class Reg_Next_Activity extends BaseActivity implements View.OnClickListener {
    private View bar_back;
    private TextView bar_title;
    /**
     * Stays "" when no extras arrive, so the resend length check rejects it.
     */
    private String account = "";
    private EditText sms_code_txt;
    private EditText password_txt;
    private View sub_btn;
    private View sms_code_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_next);
        initview();
        // Created here because the Reg success callback writes the new user through it.
        ucmd = new UserCmd(context);
        bar_title.setText("注册");
        bar_back.setOnClickListener(this);
        sub_btn.setOnClickListener(this);
        sms_code_btn.setOnClickListener(this);

        Bundle bb = getIntent().getExtras();
        if (bb != null) {
            account = bb.getString("account");
        }
    }

    private void initview() {
        bar_back = findViewById(R.id.content_bar_back);
        bar_title = (TextView) findViewById(R.id.content_bar_title);
        sub_btn = findViewById(R.id.sub_btn);
        sms_code_btn = findViewById(R.id.sms_code_btn);
        sms_code_txt = (EditText) findViewById(R.id.sms_code_txt);
        password_txt = (EditText) findViewById(R.id.password_txt);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_code_btn:
                // A resend is allowed only while thesecond is 60, that is, while no countdown runs.
                if (thesecond == 60) {
                    // Same 11-character minimum as the first screen.
                    if (account.length() < 11) {
                        Toast.makeText(context, "手机号格式有误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The countdown starts before the request. Its first tick moves thesecond from
                    // 60 to 59, which blocks further taps until the reset.
                    threadstart();
                    SMSSDK.getVerificationCode("+86", account);
                }
                break;
            case R.id.sub_btn: {
                String psw = password_txt.getText().toString();
                String sms_code = sms_code_txt.getText().toString();
                // Only the password length is checked here, at least 6 characters ("12345" is
                // refused). The SMS code is sent as typed.
                if (psw.length() < 6) {
                    Toast.makeText(context, "密码过于简单，请设置更安全的密码", Toast.LENGTH_LONG).show();
                    break;
                }
                UserConn.Reg(account, psw, sms_code, new HttpStatusListener() {
                    @Override
                    public void success(String result) {
                        UserModel umodel = UserModel.StringToUmodel(result);
                        // A positive id means the reply parsed as a newly created user.
                        if (umodel.getid() > 0) {
                            ucmd.adduser(umodel);
                            ShareUtils su = new ShareUtils(context);
                            MsgConn.PushSet(su.getbduserid(), su.getchannelid(), umodel.getid(), null);
                            startActivity(new Intent(context, Main_Tab_Activity.class));
                        } else {
                            // Otherwise the same reply text is parsed as an MCode, and its message
                            // is shown only when the code is above 0.
                            MCode mcode = MCode.StringToMcode(result);
                            if (mcode.getcode() > 0) {
                                Toast.makeText(context, mcode.getmsg(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void failed(String msg) {

                    }
                });
            }
            break;
            case R.id.content_bar_back:
                finish();
                break;
        }
    }

    /**
     * Message 1 shows the seconds left and starts the next tick, so the countdown keeps going only
     * through this handler. Message 2 sets thesecond back to 60, which lets the button request
     * again, and restores the resend label.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ((TextView) sms_code_btn).setText(thesecond + "秒");
                    threadstart();
                    break;
                case 2:
                    thesecond = 60;
                    ((TextView) sms_code_btn).setText("重新获取");
                    break;
            }
        }
    };

    /**
     * 60 means idle. From 60, ticks show 59 down to 0. The 61st tick finds 0 and posts message 2,
     * so a full countdown takes about 61 seconds.
     */
    private int thesecond = 60;

    /**
     * One countdown tick: takes thesecond down by one, sleeps one second, then posts message 1,
     * which shows it and starts the next tick. At 0 it posts message 2, which ends the countdown.
     */
    private void threadstart() {
        Thread th = new Thread() {
            public void run() {
                if (thesecond == 0) {
                    handler.sendEmptyMessage(2);
                    return;
                }
                thesecond--;
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {

                }
                handler.sendEmptyMessage(1);
            }
        };
        th.start();
    }

    private UserCmd ucmd;
}
