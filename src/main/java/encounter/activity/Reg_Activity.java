/*
 * First step of sign-up and the QQ quick login. A phone number typed here triggers an SMS code
 * request and is handed to Reg_Next_Activity as the "account" extra. A QQ tap authorizes through
 * ShareSDK, whose profile data feeds thethirdlogin. That method logs in on the server, binding the
 * QQ account first when no user comes back, and thlogin finishes either path by storing the user,
 * registering push and opening the main tabs. ShareSDK is set up in onCreate, before any click can
 * reach getPlatform.
 */
package encounter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.smssdk.EventHandler;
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

import java.util.HashMap;

public class Reg_Activity extends BaseActivity implements View.OnClickListener {
    private View bar_back;
    private TextView bar_title;
    private EditText account_txt;
    /**
     * Last number submitted from account_txt, sent on as the "account" extra.
     */
    private String account = "";
    private View sub_btn;
    private View wechat_btn;
    private View wechat_login;
    private View qq_btn;
    private View qq_login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initview();
        // Must run before onClick asks ShareSDK for the QQ platform.
        ShareSDK.initSDK(context);
        bar_title.setText("注册");
        bar_back.setOnClickListener(this);
        sub_btn.setOnClickListener(this);
        wechat_login.setOnClickListener(this);
        qq_login.setOnClickListener(this);

        // Hooks eh into SMSSDK so events from the code request made on submit reach this activity.
        SMSSDK.registerEventHandler(eh);

        qq_btn.setOnClickListener(this);
        wechat_btn.setOnClickListener(this);
    }

    private void initview() {
        bar_back = findViewById(R.id.content_bar_back);
        bar_title = (TextView) findViewById(R.id.content_bar_title);
        account_txt = (EditText) findViewById(R.id.account_txt);
        this.sub_btn = findViewById(R.id.sub_btn);
        this.wechat_login = findViewById(R.id.wechat_login);
        this.qq_login = findViewById(R.id.qq_login);
        this.qq_btn = findViewById(R.id.qq_btn);
        this.wechat_btn = findViewById(R.id.wechat_btn);
    }

    EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {

        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            // Both QQ views share one path, and both WeChat views share another.
            case R.id.qq_login:
            case R.id.qq_btn: {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.SSOSetting(false);
                qq.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.e("a", "cuowu");
                    }

                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        if (platform != null) {
                            // The profile comes from the platform's stored data, not from the
                            // hashMap passed to the callback.
                            PlatformDb platDB = platform.getDb();//获取平台数据DB
                            //通过DB获取各种数据
                            if (platDB != null) {
                                String name = platDB.getUserName();
                                String gender = platDB.getUserGender();
                                String uimg = platDB.getUserIcon();
                                String openid = platDB.getUserId();
                                String token = platDB.getToken();
                                thethirdlogin(name, gender, uimg, openid, token);
                            }
                        }
                    }

                    public void onCancel(Platform platform, int i) {
                        Log.e("a", "quxiao");
                    }
                });
                // Starts authorization; the listener above receives the outcome later, and only
                // onComplete goes on to the server.
                qq.authorize();
            }
            break;
            case R.id.wechat_btn:
            case R.id.wechat_login: {
                Toast.makeText(context, "微信登陆暂未开放", Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.sub_btn: {
                // The text is read on each tap so the check and the extra use the current input.
                account = account_txt.getText().toString();
                // Only input shorter than 11 characters is rejected: "1380013800" (10) shows the
                // toast and break leaves the switch before any request or screen change.
                if (account.length() < 11) {
                    Toast.makeText(context, "手机号格式有误", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The code is requested with the "+86" prefix, and the next screen opens right
                // away without waiting for an SMS result.
                SMSSDK.getVerificationCode("+86", account);
                Intent intent = new Intent(context, Reg_Next_Activity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
            break;
            case R.id.content_bar_back:
                finish();
                break;
        }
    }

    /**
     * Logs in with the QQ openid and token. A reply whose parsed id is 0 means no linked user: the
     * profile is bound, then login runs again to fetch the new user. A nonzero id at either login
     * goes to thlogin.
     */
    private void thethirdlogin(final String name, final String gender, final String uimg, final String openid, final String token) {
        UserConn.ThirdLogin(openid, token, "QQ", new HttpStatusListener() {
            @Override
            public void success(String result) {
                UserModel um = UserModel.StringToUmodel(result);
                if (um.getid() == 0) {
                    // Gender is sent as 1 only for "男"; any other text, including an empty one,
                    // sends 0.
                    UserConn.ThirdBind(openid, token, uimg, name, (gender.equals("男") ? 1 : 0), "QQ", new HttpStatusListener() {
                        @Override
                        public void success(String result) {
                            MCode mcode = MCode.StringToMcode(result);
                            // Only code 200 leads to the second login; any other code ends the
                            // flow here.
                            if (mcode.getcode() == 200) {
                                UserConn.ThirdLogin(openid, token, "QQ", new HttpStatusListener() {
                                    @Override
                                    public void success(String result) {
                                        UserModel um = UserModel.StringToUmodel(result);
                                        // An id of 0 after a successful bind ends with a toast
                                        // asking for a manual login.
                                        if (um.getid() == 0) {
                                            Toast.makeText(context, "快捷登录失败，建议尝试手动登录", Toast.LENGTH_SHORT).show();
                                        } else {
                                            thlogin(um);
                                        }
                                    }

                                    @Override
                                    public void failed(String msg) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void failed(String msg) {

                        }
                    });
                } else {
                    thlogin(um);
                }
            }

            @Override
            public void failed(String msg) {

            }
        });
    }

    /**
     * Saves the user through UserCmd, registers the push binding with the ids kept by ShareUtils
     * and the user id, then opens the main tabs. This screen is not finished, so it stays below
     * them on the back stack.
     */
    private void thlogin(UserModel um) {
        UserCmd ucmd = new UserCmd(context);
        ucmd.adduser(um);
        ShareUtils su = new ShareUtils(context);
        MsgConn.PushSet(su.getbduserid(), su.getchannelid(), um.getid(), null);
        startActivity(new Intent(context, Main_Tab_Activity.class));
    }
}
