/*
 * Shows the server's about page in a WebView below a title bar, and closes the screen when the
 * bar's back view is tapped.
 */
package encounter.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.ui.BaseActivity;
import encounter.util.Config;

public class About_Activity extends BaseActivity implements View.OnClickListener {

	private View bar_back;
	private TextView bar_title;
	private WebView main_web;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Must follow setContentView, since findViewById only finds views in the layout just set;
		// called earlier, the fields would stay null.
		initview();
		bar_title.setText("关于我们");
		bar_back.setOnClickListener(this);
		main_web.loadUrl(Config.theurl+"/User/About");
	}

	private void initview() {
		bar_back=findViewById(R.id.content_bar_back);
		bar_title=(TextView) findViewById(R.id.content_bar_title);
		main_web=(WebView) findViewById(R.id.main_web);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
