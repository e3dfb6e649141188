/*
 * Shows the stored user's avatar, nickname, signature and sex, and lets each be changed. onCreate
 * binds the views through initview and routes every click to onClick. onResume reloads umodel and
 * the views, so the values are reread each time the screen comes back to the front. Avatar changes
 * start with startActivityForResult, using code 4 for the gallery and 3 for the camera. The result
 * comes back in onActivityResult, which uploads the file; on a 200 reply it stores the returned
 * image address in umodel and ucmd and then shows it.
 */
package encounter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.dbhelper.UserCmd;
import encounter.dialog.ChoicePicDialog;
import encounter.model.MCode;
import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;
import encounter.ui.CircleImageView;
import encounter.util.HttpStatusListener;
import encounter.util.Util;

import java.io.File;

// 用户详情页面
public class User_Detail_Activity extends BaseActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化用户指令
		ucmd = new UserCmd(context);
		imgutils = new BitmapUtils(context);
		setContentView(R.layout.activity_user_detail);
		// initview has to run before the listener lines below, since they call methods on the
		// fields it fills.
		initview();
		bar_title.setText("个人资料");
		bar_back.setOnClickListener(this);
		user_detail_head.setOnClickListener(this);
		user_detail_info.setOnClickListener(this);
		user_detail_nick.setOnClickListener(this);
		user_detail_sex.setOnClickListener(this);
		user_detail_modifypsw.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 用户更新
		userchanged();
	}

	// 用户更新
	private void userchanged() {
		// 获取一个用户
		umodel = ucmd.getone();
		// An id of 0 or less leaves the views with their layout text, but umodel has still been
		// replaced, so the click handlers read the new value.
		if (umodel.getid() > 0) {
			user_detail_nick.setText(umodel.getnickname());
			user_detail_info.setText(umodel.getinfo());
			// Sex 1 maps to 男 and 2 to 女; any other value, such as 0, keeps 保密.
			String sex = "保密";
			if (umodel.getsex() == 1) {
				sex = "男";
			} else if (umodel.getsex() == 2) {
				sex = "女";
			}
			user_detail_sex.setText(sex);
			// 加载头像
			imgutils.display(user_detail_head, umodel.getimg());
		}
	}

	// 初始化基本控件
	private void initview() {
		bar_back = findViewById(R.id.content_bar_back);
		user_detail_modifypsw = findViewById(R.id.user_detail_modifypsw);
		bar_title = (TextView) findViewById(R.id.content_bar_title);
		user_detail_nick = (TextView) findViewById(R.id.user_detail_nick);
		user_detail_info = (TextView) findViewById(R.id.user_detail_info);
		user_detail_sex = (TextView) findViewById(R.id.user_detail_sex);
		user_detail_head = (CircleImageView) findViewById(R.id.user_detail_head);
	}

	private BitmapUtils imgutils;
	private TextView bar_title;// bar上的标题
	private View bar_back;// bar上的返回
	private CircleImageView user_detail_head;// 头像
	private TextView user_detail_nick, user_detail_info, user_detail_sex;// 用户基本信息，昵称、信息、性别
	private View user_detail_modifypsw;
	private UserCmd ucmd;// 用户指令

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 3 and 4 are the ones passed to startActivityForResult by the dialog listeners in
		// onClick. umodel here is the one read in the last onResume, because Android delivers the
		// result before it calls onResume again.
		switch (requestCode) {
		case 3:// 拍照
			if (Util.hasSdcard() && resultCode == RESULT_OK) {
				// The camera writes to this same external file, set as EXTRA_OUTPUT in onClick, so
				// the photo is read from disk and not from data. A cancel uploads nothing.
				File tempFile = new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg");// 保存图片的本地路径
				try {
					// The upload is keyed by the current user's id. failed does nothing and thrown
					// exceptions are only logged, so on any failure the shown avatar stays as it
					// was.
					UserConn.UploadImg(tempFile, umodel.getid(), new HttpStatusListener() {

						@Override
						public void success(String result) {
							MCode mcode = MCode.StringToMcode(result);
							// Only code 200 counts as success. Its msg is taken as the new image
							// address, written to umodel, saved through ucmd.adduser and shown at
							// once, without waiting for onResume.
							if (mcode.getcode() == 200) {
								umodel.setimg(mcode.getmsg());
								ucmd.adduser(umodel);
								imgutils.display(user_detail_head, umodel.getimg());
							}
						}

						@Override
						public void failed(String msg) {

						}
					});
				} catch (Exception e) {
					Log.e("ssss", e.toString());
				}
			}
			break;
		case 4:// 读取相册
			// The gallery path is gated by the returned Intent and its Uri rather than by
			// resultCode; Util.getPath turns the Uri into a file path for the upload.
			if (null != data) {
				Uri uri = data.getData();
				if (uri != null) {
					try {
						String img_path = Util.getPath(context, uri);
						File file = new File(img_path);
						UserConn.UploadImg(file, umodel.getid(), new HttpStatusListener() {

							@Override
							public void success(String result) {
								MCode mcode = MCode.StringToMcode(result);
								if (mcode.getcode() == 200) {
									umodel.setimg(mcode.getmsg());
									ucmd.adduser(umodel);
									imgutils.display(user_detail_head, umodel.getimg());
									// Only the gallery path also calls UserConn.ModifyHead after
									// it stores the new address.
									UserConn.ModifyHead();
								}
							}

							@Override
							public void failed(String msg) {

							}
						});
					} catch (Exception e) {
						Log.e("ssss", e.toString());
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_detail_head:// 头像
			ChoicePicDialog dialog = new ChoicePicDialog(context);
			// The left button opens the gallery picker with code 4 and the right button opens the
			// camera with code 3, matching the cases in onActivityResult.
			dialog.setDialogLeftClickListener(new ChoicePicDialog.DialogLeftClickListener() {
				@Override
				public void leftclick(Dialog dialog) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					((Activity) context).startActivityForResult(intent, 4);
				}
			});
			dialog.setDialogRightClickListener(new ChoicePicDialog.DialogRightClickListener() {
				@Override
				public void rightclick(Dialog dialog) {
					dialog.dismiss();
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT is set only when Util.hasSdcard() is true; case 3 checks the
					// same condition before it reads the file back.
					if (Util.hasSdcard()) {
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg")));
					}
					((Activity) context).startActivityForResult(intentFromCapture, 3);
				}
			});
			dialog.show();
			break;
		case R.id.user_detail_nick:// 昵称
			// Nickname and signature both open Modify_Activity with a type label, a hint, the
			// current value as basestr and an empty alertStr. This screen rereads the user in
			// onResume when it returns.
			Intent intent = new Intent(context, Modify_Activity.class);
			intent.putExtra("type", "修改昵称");
			intent.putExtra("hitstr", "请填写您的昵称");
			intent.putExtra("basestr", umodel.getnickname());
			intent.putExtra("alertStr", "");
			startActivity(intent);
			break;
		case R.id.user_detail_info:// 个签
			Intent intents = new Intent(context, Modify_Activity.class);
			intents.putExtra("type", "修改个性签名");
			intents.putExtra("hitstr", "请描述您的个性签名");
			intents.putExtra("basestr", umodel.getinfo());
			intents.putExtra("alertStr", "");
			startActivity(intents);
			break;
		case R.id.user_detail_sex:// 性别
			Intent intentsex = new Intent(context, Modify_Sex_Activity.class);
			startActivity(intentsex);
			break;
		case R.id.user_detail_modifypsw:// 修改密码
			startActivity(new Intent(context, Modify_Psw_Activity.class));
			break;
		case R.id.content_bar_back:// 返回
			finish();
			break;
		}
	}
}
