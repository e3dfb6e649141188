/*
 * Gender picker with three rows, each owning one check image. Tapping a row shows its image, hides
 * the other two and writes the row's code into the base class's umodel at once. The codes are 1
 * for boy, 2 for girl and 0 for secret. Submit saves umodel locally through ucmd, sends it with
 * UserConn.Update and closes. Back closes without either call.
 */
package encounter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;

public class Modify_Sex_Activity extends BaseActivity implements View.OnClickListener{
	private View back_bar;
	private TextView title_bar;
	private View modify_sex_boy;
	private View modify_sex_girl;
	private View modify_sex_secret;
	private View modify_sex_boy_img;
	private View modify_sex_girl_img;
	private View modify_sex_secret_img;
	private View sub_btn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_sex);
		initview();
		title_bar.setText("修改性别");
		back_bar.setOnClickListener(this);
		modify_sex_boy.setOnClickListener(this);
		modify_sex_girl.setOnClickListener(this);
		modify_sex_secret.setOnClickListener(this);
		sub_btn.setOnClickListener(this);
		// The initial check mark follows the stored sex code. A value outside 0 to 2 leaves all
		// three images as the layout defines them.
		switch(umodel.getsex()){
		case 0:
			modify_sex_boy_img.setVisibility(View.GONE);
			modify_sex_girl_img.setVisibility(View.GONE);
			modify_sex_secret_img.setVisibility(View.VISIBLE);
			break;
		case 1:
			modify_sex_boy_img.setVisibility(View.VISIBLE);
			modify_sex_girl_img.setVisibility(View.GONE);
			modify_sex_secret_img.setVisibility(View.GONE);
			break;
		case 2:
			modify_sex_boy_img.setVisibility(View.GONE);
			modify_sex_girl_img.setVisibility(View.VISIBLE);
			modify_sex_secret_img.setVisibility(View.GONE);
			break;
		}
	}

	private void initview(){
		back_bar=findViewById(R.id.content_bar_back);
		title_bar=(TextView)findViewById(R.id.content_bar_title);
		sub_btn=findViewById(R.id.sub_btn);
		modify_sex_boy=findViewById(R.id.modify_sex_boy);
		modify_sex_girl=findViewById(R.id.modify_sex_girl);
		modify_sex_secret=findViewById(R.id.modify_sex_secret);
		modify_sex_boy_img=findViewById(R.id.modify_sex_boy_img);
		modify_sex_girl_img=findViewById(R.id.modify_sex_girl_img);
		modify_sex_secret_img=findViewById(R.id.modify_sex_secret_img);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sub_btn:
			// Submit saves whatever sex umodel currently holds, even if no row was tapped.
			ucmd.adduser(umodel);
			UserConn.Update(umodel.getinfo(), umodel.getnickname(), umodel.getsex(), umodel.getid(), null);
			finish();
			break;
		case R.id.modify_sex_boy:
			modify_sex_boy_img.setVisibility(View.VISIBLE);
			modify_sex_girl_img.setVisibility(View.GONE);
			modify_sex_secret_img.setVisibility(View.GONE);
			// For example, tapping the boy row sets the code to 1, which submit then sends as the
			// sex argument to Update.
			umodel.setsex(1);
			break;
		case R.id.modify_sex_girl:
			modify_sex_boy_img.setVisibility(View.GONE);
			modify_sex_girl_img.setVisibility(View.VISIBLE);
			modify_sex_secret_img.setVisibility(View.GONE);
			umodel.setsex(2);
			break;
		case R.id.modify_sex_secret:
			modify_sex_boy_img.setVisibility(View.GONE);
			modify_sex_girl_img.setVisibility(View.GONE);
			modify_sex_secret_img.setVisibility(View.VISIBLE);
			umodel.setsex(0);
			break;
		case R.id.content_bar_back:
			finish();
			break;
		}
	}
}
