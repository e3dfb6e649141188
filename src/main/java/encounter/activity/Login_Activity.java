/*
 * Sign-in screen with two paths to a logged-in user. The password path sends the typed account and
 * password through UserConn.Login. The QQ path authorizes through ShareSDK, then logs in with the
 * QQ openid and token. If the server knows no account for that openid, it binds one first and then
 * retries the login. Both paths end the same way: store the user via UserCmd, register push ids
 * with MsgConn.PushSet, open Main_Tab_Activity and close this screen.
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

public class Login_Activity extends BaseActivity implements View.OnClickListener{
	private View bar_back;
	private TextView bar_title;
	private EditText account_txt;
	private EditText password_txt;
	private View forget_psw;
	private View sub_btn;
	private View wechat_login;
	private View qq_login;
	private View qq_btn;
	private View wechat_btn;
	private UserCmd ucmd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// ucmd is built before any listener is attached, because the password-login callback
		// writes the user through it.
		ucmd=new UserCmd(context);
		initview();
		// The SDK is initialised here, before any click can reach ShareSDK.getPlatform in the QQ
		// branch.
		ShareSDK.initSDK(context);
		bar_title.setText("登陆");
		bar_back.setOnClickListener(this);
		forget_psw.setOnClickListener(this);
		sub_btn.setOnClickListener(this);
		wechat_login.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		qq_btn.setOnClickListener(this);
		wechat_btn.setOnClickListener(this);
	}
	private void initview(){
		bar_back=findViewById(R.id.content_bar_back);
		bar_title=(TextView)findViewById(R.id.content_bar_title);
		account_txt=(EditText)findViewById(R.id.account_txt);
		password_txt=(EditText)findViewById(R.id.password_txt);
		forget_psw=findViewById(R.id.forget_psw_btn);
		sub_btn=findViewById(R.id.sub_btn);
		wechat_login=findViewById(R.id.wechat_login);
		qq_login=findViewById(R.id.qq_login);
		qq_btn=findViewById(R.id.qq_btn);
		wechat_btn=findViewById(R.id.wechat_btn);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.content_bar_back:
			this.finish();
			break;
		case R.id.forget_psw_btn:
			Intent fintent=new Intent(context,Forget_Psw_Activity.class);
			startActivity(fintent);
			break;
		case R.id.sub_btn://登陆操作
			String account=account_txt.getText().toString();
			String password=password_txt.getText().toString();
			UserConn.Login(account, password, new HttpStatusListener() {
				
				@Override
				public void success(String msg) {
					// A reply is first read as a user. An id above 0 means the login worked; any
					// other id sends the same text through MCode instead, whose message is shown
					// only when its code is above 0.
					UserModel umodel=UserModel.StringToUmodel(msg);//检验是否成功登陆
					if(umodel.getid()>0){
						ucmd.adduser(umodel);
						ShareUtils sutil=new ShareUtils(context);
						String uuid=sutil.getbduserid();
						String ninfo=sutil.getchannelid();
						// PushSet is called only when a push user id has already been stored in
						// ShareUtils.
						if(!uuid.isEmpty()){
							MsgConn.PushSet(uuid, ninfo,umodel.getid(), null);//百度推送相应参数存储
						}
						Intent intent=new Intent(context,Main_Tab_Activity.class);
						startActivity(intent);
						// finish removes the login screen from the back stack, so pressing back on
						// the main tab does not return here.
						finish();
					}else{
						MCode mcode=MCode.StringToMcode(msg);
						if(mcode.getcode()>0){
							Toast.makeText(context, mcode.getmsg(), Toast.LENGTH_LONG).show();
						}
					}
				}
				
				@Override
				public void failed(String msg) {
				}
			});
			break;
		case R.id.wechat_btn:
		// Both WeChat views only show a toast saying WeChat login is not open yet.
		case R.id.wechat_login:
			Toast.makeText(context, "微信登陆暂未开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.qq_btn:
		case R.id.qq_login:
			Platform qq=ShareSDK.getPlatform(QQ.NAME);
			qq.SSOSetting(false);
			qq.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Log.e("a", "cuowu");
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					if(arg0!=null){
						PlatformDb platDB=arg0.getDb();//获取数据库
						if(platDB!=null){
							String name=platDB.getUserName();
							String gender=platDB.getUserGender();
							String uimg=platDB.getUserIcon();
							String openid=platDB.getUserId();
							String token=platDB.getToken();
							thethirdlogin(name,gender,uimg,openid,token);
						}
					}
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.e("a", "quxiao");
				}
			});
			// The listener is set before authorize is called so that the result of this
			// authorization reaches it.
			qq.authorize();
			break;
		}
	}
	/**
	 * Chains server calls for QQ login. ThirdLogin is tried first, and an id of 0 means no account
	 * is linked to this openid. ThirdBind then links one using the QQ profile, and only a code of
	 * 200 leads to a second ThirdLogin. If that also gives id 0, a toast suggests manual login.
	 * Any other non-zero id goes straight to thlogin. Failures and other bind codes end the chain
	 * without a message.
	 */
	private void thethirdlogin(final String name,final String gender,final String uimg,final String openid,final String token){
		UserConn.ThirdLogin(openid, token, "QQ", new HttpStatusListener() {
			
			@Override
			public void success(String msg) {
				UserModel um=UserModel.StringToUmodel(msg);
				if(um.getid()==0){
					// Gender is sent as 1 when QQ reports "男" and as 0 for any other value.
					UserConn.ThirdBind(openid,token,uimg,name, gender.equals("男")?1:0,"QQ",new HttpStatusListener() {
						
						@Override
						public void success(String msg) {
							MCode mcode=MCode.StringToMcode(msg);
							if(mcode.getcode()==200){
								UserConn.ThirdLogin(openid, token, "QQ", new HttpStatusListener() {
									
									@Override
									public void success(String msg) {
										UserModel um=UserModel.StringToUmodel(msg);
										if(um.getid()==0){
											Toast.makeText(context, "快捷登录失败，建议尝试手动登录", Toast.LENGTH_SHORT).show();
										}else{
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
				}else{
					thlogin(um);
				}
						
			}
			
			@Override
			public void failed(String msg) {
			}
		});
	}
	/**
	 * Final step for QQ login: stores the user with a fresh UserCmd rather than the ucmd field,
	 * sends push ids without checking them, opens the main tab and closes this screen.
	 */
	private void thlogin(UserModel um){
		UserCmd ucmd=new UserCmd(context);
		ucmd.adduser(um);
		ShareUtils su=new ShareUtils(context);
		MsgConn.PushSet(su.getbduserid(), su.getchannelid(), um.getid(), null);
		startActivity(new Intent(context,Main_Tab_Activity.class));
		finish();
	}
}
