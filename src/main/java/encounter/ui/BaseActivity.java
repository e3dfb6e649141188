/*
 * Once super.onCreate has run, each screen extending it has itself as context, a UserCmd built on
 * it, and the user that getone returns at that moment; umodel is not refreshed afterwards.
 */
package encounter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import encounter.dbhelper.UserCmd;
import encounter.model.UserModel;

/**
 * 所有界面的基类：context 为当前界面，ucmd 为用户指令，umodel 为本地保存的用户
 */
public class BaseActivity extends Activity {
	protected Context context;
	protected UserCmd ucmd;
	protected UserModel umodel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ucmd = new UserCmd(context);
		umodel = ucmd.getone();
	}
}
