/*
 * Password-reset screen that takes an account, a new password and an SMS code and sends them to
 * the server, showing the server's message. The code button asks SMSSDK to send a code to the
 * account as a +86 number and starts a 60-second countdown on the button. The countdown is a
 * chain: each worker thread waits a second and sends message 1, and the handler shows the time and
 * starts the next thread, until message 2 resets it. thesecond is shared by those threads and the
 * main thread.
 */
package encounter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.renriria.doudoubbs.R;

import encounter.model.MCode;
import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;
import encounter.util.HttpStatusListener;

public class Forget_Psw_Activity extends BaseActivity implements View.OnClickListener {
	private View bar_back,sub_btn;
	private TextView bar_title,sms_code_btn;
	private EditText account_txt,sms_code_txt,password_txt;
	/**
	 * 60 means idle; any other value means a countdown is running, which blocks further code
	 * requests.
	 */
	private int thesecond=60;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		initview();
		bar_title.setText("忘记密码");
		bar_back.setOnClickListener(this);
		sub_btn.setOnClickListener(this);
		sms_code_btn.setOnClickListener(this);
	}
	private void initview() {
		bar_back=findViewById(R.id.content_bar_back);
		bar_title=(TextView) findViewById(R.id.content_bar_title);
		account_txt=(EditText) findViewById(R.id.account_txt);
		sms_code_txt=(EditText) findViewById(R.id.sms_code_txt);
		password_txt=(EditText) findViewById(R.id.password_txt);
		sub_btn=findViewById(R.id.sub_btn);
		sms_code_btn=(TextView) findViewById(R.id.sms_code_btn);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.sub_btn:
		{
			String account=account_txt.getText().toString();
			String password=password_txt.getText().toString();
			String sms_code=sms_code_txt.getText().toString();
			// Account and password need at least 6 characters and the code at least 4; for
			// example, account "12345" shows the format toast and sends nothing.
			if (account.length()<6||password.length()<6) {
				Toast.makeText(context, "账号或密码格式不正确", Toast.LENGTH_SHORT).show();
			}else if(sms_code.length()<4){
				Toast.makeText(context, "验证码格式有误", Toast.LENGTH_SHORT).show();
			}else{
				UserConn.ForgetPsw(account, password, sms_code, new HttpStatusListener(){
					@Override
					public void success(String result) {
						MCode mcode=MCode.StringToMcode(result);
						// The server's message is shown whatever the outcome; failed calls show
						// nothing.
						Toast.makeText(context, mcode.getmsg(), Toast.LENGTH_SHORT).show();
					}
					@Override
					public void failed(String msg) {
					}});
			}
			break;
		}
		case R.id.sms_code_btn:
			if(thesecond==60){
			String account=account_txt.getText().toString();
			// Only length is checked: any account of 11 or more characters is accepted as a phone
			// number.
			if(account.length()<11){
				Toast.makeText(context, "手机号格式有误", Toast.LENGTH_SHORT).show();
			}else{
				// The countdown starts before the SMS request, so the button locks at once.
				threadstart();
				SMSSDK.getVerificationCode("+86", account);
			}
			}
			break;
		default:
			break;
		}
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Trace: the first thread takes 60 to 59 and the label reads "59秒"; the thread
				// that takes 1 to 0 shows "0秒", and the next one sees 0 and sends message 2.
				sms_code_btn.setText(thesecond+"秒");
				threadstart();
				break;
			case 2:
				// Restoring 60 re-enables the code button.
				thesecond=60;
				sms_code_btn.setText("验证手机");
				break;
			}
	    }
	};
	// One countdown tick: waits a second, then asks the handler to show the time and schedule the next tick
	private void threadstart(){
		Thread th=new Thread() {
			@Override
			public void run() {
				if(thesecond==0){
					handler.sendEmptyMessage(2);
					return;
				}
				// The decrement runs on the worker thread while the handler reads the value on the
				// main thread.
				thesecond--;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(1);
			}
		};
		th.start();
	}
}
