/*
 * Settings screen with four actions: logging out, clearing the external cache, opening feedback
 * and opening the about page. Logout clears the stored user through UserCmd before showing the
 * login screen. Cache clearing removes files directly inside the app's external cache directory,
 * and only while external storage is mounted. Feedback reuses Modify_Activity, set up through
 * intent extras.
 */
package encounter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renriria.doudoubbs.R;

import encounter.dbhelper.UserCmd;
import encounter.ui.BaseActivity;

import java.io.File;

public class Set_Activity extends BaseActivity implements View.OnClickListener {
    private View back_bar;
    private TextView title_bar;
    private View sub_btn;
    private View set_helper;
    private View set_clear;
    private View set_about;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initview();
        title_bar.setText("设置");
        back_bar.setOnClickListener(this);
        sub_btn.setOnClickListener(this);
        set_helper.setOnClickListener(this);
        set_clear.setOnClickListener(this);
        set_about.setOnClickListener(this);
    }

    private void initview() {
        back_bar = findViewById(R.id.content_bar_back);
        title_bar = (TextView) findViewById(R.id.content_bar_title);
        set_helper = findViewById(R.id.set_helper);
        set_clear = findViewById(R.id.set_clear);
        set_about = findViewById(R.id.set_about);
        sub_btn = findViewById(R.id.sub_btn);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_btn:
                UserCmd ucmd = new UserCmd(context);
                // Clearing first means the login screen, and later launches checking UserCmd, find
                // no user. Settings itself is not finished.
                ucmd.clearuser();
                startActivity(new Intent(context, Login_Activity.class));
                break;
            case R.id.set_about:
                startActivity(new Intent(context, About_Activity.class));
                break;
            case R.id.set_clear:
                try {
                    // Without mounted storage nothing is deleted; any exception is caught, and the
                    // toast below appears in every case.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        deleteFilesByDirectory(context.getExternalCacheDir());
                    }
                } catch (Exception ex) {

                }
                Toast.makeText(context, "清除缓存完毕", Toast.LENGTH_LONG).show();
                break;
            case R.id.set_helper: {

                // Feedback uses the generic edit screen, given a type of "意见反馈", a hint text, and
                // empty basestr and alertStr values.
                Intent intent = new Intent(context, Modify_Activity.class);
                intent.putExtra("type", "意见反馈");
                intent.putExtra("hitstr", "请尽可能详细描述问题原因,现象等信息，我们将尽快给您解决。");
                intent.putExtra("basestr", "");
                intent.putExtra("alertStr", "");
                startActivity(intent);
            }
            break;
            case R.id.content_bar_back:
                finish();
                break;
        }
    }

    /**
     * Removes only the files directly inside directory; File.delete fails on a subdirectory that
     * still holds files, so nested content can remain. A null, missing or non-directory argument
     * does nothing.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
