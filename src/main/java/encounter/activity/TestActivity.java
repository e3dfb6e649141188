/*
 * Sends one fixed Publish request through MsgConn and logs an MD5 digest alongside the reply or
 * failure message.
 */
package encounter.activity;

import android.os.Bundle;
import android.util.Log;

import encounter.netconn.MsgConn;
import encounter.ui.BaseActivity;
import encounter.util.HttpHelper;
import encounter.util.HttpStatusListener;

public class TestActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hashed text is the Publish values below joined in order (address, 12.06, 21.21, 0,
        // title, 1), followed by a key string.
        Log.e("sss",HttpHelper.MD5("北京市海淀区12.0621.210标题1YOUR_SIGN_KEY"));
        MsgConn.Publish("北京市海淀区", "", 12.06, 21.21, 0, "标题", 1, "", new HttpStatusListener() {
            @Override
            public void success(String result) {
                Log.e("aaa",result);
            }

            @Override
            public void failed(String msg) {
                Log.e("bbb",msg);
            }
        });
    }
}
