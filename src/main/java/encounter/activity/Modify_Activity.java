/*
 * One-line text editor whose job is chosen by the "type" extra. It can change the nickname or the
 * signature on the base class's umodel, saving it locally through ucmd and sending it with
 * UserConn.Update. It can also send feedback through CheckConn.AskHelper. The "留言给TA" type only
 * closes. Extras also give the title, hint, starting text and the alert shown for empty input.
 */
package encounter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriria.doudoubbs.R;

import encounter.netconn.CheckConn;
import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;

public class Modify_Activity extends BaseActivity implements View.OnClickListener{
	private View back_bar;
	private TextView title_bar;
	private EditText modify_edit;
	private TextView sub_btn;
	private String typename;
	private String hitstr;
	private String baseStr;
	private String alertStr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		initview();
		// This is the default alert, but when extras exist it is replaced by whatever "alertStr"
		// holds.
		alertStr="字数太少";
		Bundle b=getIntent().getExtras();
		if(b!=null){
			typename=b.getString("type");
			hitstr=b.getString("hitstr");
			baseStr=b.getString("basestr");
			alertStr=b.getString("alertStr");
		}
		// baseStr, hitstr and typename are dereferenced here and below, so the launching intent
		// must carry "basestr", "hitstr" and "type".
		if(!baseStr.isEmpty()){
			modify_edit.setText(baseStr);
		}
		if(!hitstr.isEmpty()){
			modify_edit.setHint(hitstr);//设置hint信息
		}
		title_bar.setText(typename);
		if(typename.equals("意见反馈")){
			sub_btn.setText("发送");
		}
		sub_btn.setOnClickListener(this);
		back_bar.setOnClickListener(this);
	}
	private void initview(){
		back_bar=findViewById(R.id.content_bar_back);
		title_bar=(TextView)findViewById(R.id.content_bar_title);
		modify_edit=(EditText)findViewById(R.id.modify_edit);
		sub_btn=(TextView)findViewById(R.id.sub_btn);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.content_bar_back:
			finish();
			break;
		case R.id.sub_btn:
			String msg=modify_edit.getText().toString().trim();
			// The empty check runs after trim, so input made only of spaces is refused too.
			if(msg.isEmpty()){
				Toast.makeText(context, alertStr, Toast.LENGTH_LONG).show();
			}else{
				// typename is matched exactly against these titles; a type matching none of them
				// just closes the screen.
				if(typename.equals("修改昵称")){
					umodel.setnickname(msg);
					ucmd.adduser(umodel);
					// Update always sends info, nickname, sex and id together, so the unchanged
					// fields are sent again as they are.
					UserConn.Update(umodel.getinfo(), umodel.getnickname(), umodel.getsex(), umodel.getid(), null);
				}else if(typename.equals("修改个性签名")){
					umodel.setinfo(msg);
					ucmd.adduser(umodel);
					UserConn.Update(umodel.getinfo(), umodel.getnickname(), umodel.getsex(), umodel.getid(), null);
				}else if(typename.equals("留言给TA")){
					//留言暂无操作
				}else if(typename.equals("意见反馈")){
					CheckConn.AskHelper(umodel.getid(),msg,null);
				}
				// The screen closes on every non-empty submit without waiting for any server
				// reply.
				finish();
			}
			break;
		}
	}
}
