/*
 * Password-change screen that reads the old, new and repeated passwords. It calls
 * UserConn.ModifyPsw only when the new and repeated entries match. The account comes from the base
 * class's umodel.
 */
package encounter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.model.MCode;
import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;
import encounter.util.HttpStatusListener;

public class Modify_Psw_Activity extends BaseActivity implements View.OnClickListener{
	private View bar_back;
	private TextView bar_title;
	private EditText oldpsw_txt;
	private EditText newpsw_txt;
	private EditText twopsw_txt;
	private View sub_btn;
	private String account;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_psw);
		initview();
		// The account is read once at creation and reused for every submit.
		account = umodel.getaccount();
		bar_title.setText("修改密码");
		bar_back.setOnClickListener(this);
		sub_btn.setOnClickListener(this);
	}
	private void initview(){
		bar_back=findViewById(R.id.content_bar_back);
		bar_title=(TextView)findViewById(R.id.content_bar_title);
		oldpsw_txt=(EditText)findViewById(R.id.oldpsw_txt);
		newpsw_txt=(EditText)findViewById(R.id.newpsw_txt);
		twopsw_txt=(EditText)findViewById(R.id.twopsw_txt);
		sub_btn=findViewById(R.id.sub_btn);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.content_bar_back:
			this.finish();
			break;
		case R.id.sub_btn:
			String oldpsw=oldpsw_txt.getText().toString();
			String newpsw=newpsw_txt.getText().toString();
			String twopsw=twopsw_txt.getText().toString();
			// The comparison is exact and untrimmed, so "abc" and "abc " count as different. When
			// they differ, nothing is sent and nothing is shown.
			if(newpsw.equals(twopsw)){
				// The argument order is account, then new password, then old password.
				UserConn.ModifyPsw(account, newpsw, oldpsw, new HttpStatusListener() {
					
					@Override
					public void success(String msg) {
						MCode.StringToMcode(msg);
						
					}
					
					@Override
					public void failed(String msg) {
					}
				});
			}
			break;
		}
	}
}
