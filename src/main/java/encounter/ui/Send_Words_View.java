/*
 * A message input bar that inflates send_words_view into itself and sends every button click to
 * one onClick, which acts by view id and by the current SendType. The send button hides the
 * keyboard and passes the typed text to SendWordsListener. The add button's action depends on the
 * mode: it toggles the image and voice buttons (LbsList), opens the picture dialog (LbsDetail),
 * toggles the BottomCollection panel (Chat, ChatRoom) or calls SendWordsGameListener (GameRoom).
 * Gallery, camera and voice each start an activity for result with request codes 4, 3 and 2 on the
 * context cast to Activity. The host Activity must therefore be the context and handle those
 * results.
 */
package encounter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

import encounter.activity.Tran_Voice_Activity;
import encounter.dialog.ChoicePicDialog;
import encounter.util.Util;

import java.io.File;

public class Send_Words_View extends RelativeLayout implements View.OnClickListener {
	private Context context;
	public ImageView send_words_add;
	public ImageView send_words_tofunc;
	private ImageView send_words_addimg;
	private ImageView send_words_addvoice;
	private TextView send_words_send;
	private EditText send_words_msg;
	private BottomCollection send_words_bcoll;
	private BottomCollection.BCListener bclistener;
	private SendWordsListener listener;
	private SendWordsGameListener gamelistener;
	/**
	 * Chat until setSendType is called.
	 */
	private SendType stype = SendType.Chat;
	/**
	 * While true, the next add click in LbsList shows the image and voice buttons; clicking either
	 * of them sets it back to true.
	 */
	private boolean itfirstshow = true;

	public enum SendType {
		LbsList, LbsDetail, Chat, ChatRoom, GameRoom
	}

	public Send_Words_View(Context context) {
		super(context);
		this.context = context;
		initview();
	}

	public Send_Words_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initview();
	}

	public Send_Words_View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initview();
	}

	/**
	 * Only sets icons and visibility and never undoes them. After GameRoom then Chat, for example,
	 * send_words_tofunc stays visible with the biaoqing icon. LbsList changes nothing and keeps
	 * the layout's defaults.
	 */
	public void setSendType(SendType stype) {
		this.stype = stype;
		switch (stype) {
		case LbsList:
			break;
		case LbsDetail:
			send_words_add.setVisibility(View.VISIBLE);
			break;
		case Chat:
			send_words_add.setImageResource(R.drawable.biaoqing);
			break;
		case ChatRoom:
			send_words_add.setImageResource(R.drawable.biaoqing);
			break;
		case GameRoom:
			send_words_add.setImageResource(R.drawable.shaizi);
			send_words_tofunc.setImageResource(R.drawable.biaoqing);
			send_words_tofunc.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initview() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated layout to this view, so every findViewById
		// below searches inside it.
		View v = inflater.inflate(R.layout.send_words_view, this);
		send_words_add = (ImageView) v.findViewById(R.id.send_words_add);
		send_words_addimg = (ImageView) v.findViewById(R.id.send_words_addimg);
		send_words_addvoice = (ImageView) v.findViewById(R.id.send_words_addvoice);
		send_words_send = (TextView) v.findViewById(R.id.send_words_send);
		send_words_msg = (EditText) v.findViewById(R.id.send_words_msg);
		send_words_bcoll = (BottomCollection) v.findViewById(R.id.send_words_bcoll);
		send_words_tofunc = (ImageView) v.findViewById(R.id.send_words_tofunc);
		send_words_send.setOnClickListener(this);
		send_words_add.setOnClickListener(this);
		send_words_tofunc.setOnClickListener(this);
		send_words_addimg.setOnClickListener(this);
		send_words_addvoice.setOnClickListener(this);

		// At construction bclistener is still null, so the panel only gets a real listener through
		// setBCListener.
		send_words_bcoll.setBCListener(bclistener);
	}

	public void setBCListener(BottomCollection.BCListener bclistener) {
		this.bclistener = bclistener;
		send_words_bcoll.setBCListener(bclistener);
	}

	public void setlistener(SendWordsListener listener) {
		this.listener = listener;
	}

	public void setGameListener(SendWordsGameListener gamelistener) {
		this.gamelistener = gamelistener;
	}

	public interface SendWordsListener {
		public void send(String words);
	}

	public interface SendWordsGameListener {
		public void addclick();
	}

	public void hidebottom() {
		send_words_bcoll.setVisibility(View.GONE);
	}

	public void hidekeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the input field's window token, so it only works once the view is attached to a
		// window.
		imm.hideSoftInputFromWindow(send_words_msg.getWindowToken(), 0);
	}

	public void clearwords() {
		send_words_msg.setText("");
	}

	public void setwords(String words) {
		send_words_msg.setText(words);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_words_tofunc:
			// Any state other than GONE, including INVISIBLE, is treated as shown and becomes
			// GONE.
			if (send_words_bcoll.getVisibility() == View.GONE) {
				send_words_bcoll.setVisibility(View.VISIBLE);
			} else {
				send_words_bcoll.setVisibility(View.GONE);
			}
			break;
		case R.id.send_words_add:
			switch (stype) {
			case LbsList:
				// The first click shows both buttons, the second hides them, the third shows them
				// again, and so on.
				if (itfirstshow) {
					send_words_addimg.setVisibility(View.VISIBLE);
					send_words_addvoice.setVisibility(View.VISIBLE);
				} else {
					send_words_addimg.setVisibility(View.GONE);
					send_words_addvoice.setVisibility(View.GONE);
				}
				itfirstshow = !itfirstshow;
				break;
			case LbsDetail:
				showimgdialog();
				break;
			case Chat:
				if (send_words_bcoll.getVisibility() == View.GONE) {
					send_words_bcoll.setVisibility(View.VISIBLE);
				} else {
					send_words_bcoll.setVisibility(View.GONE);
				}
				break;
			case ChatRoom:
				if (send_words_bcoll.getVisibility() == View.GONE) {
					send_words_bcoll.setVisibility(View.VISIBLE);
				} else {
					send_words_bcoll.setVisibility(View.GONE);
				}
				break;
			case GameRoom:
				// No null check here, so setGameListener must be called before the add button is
				// used in GameRoom.
				gamelistener.addclick();
				break;
			default:
				break;
			}
			break;
		case R.id.send_words_send:
			hidekeyboard();
			if (listener != null) {
				// The text is sent as it stands, even if empty, and the field is not cleared;
				// callers use clearwords for that.
				String msg = send_words_msg.getText().toString();
				listener.send(msg);
			}
			break;
		case R.id.send_words_addimg:// 添加图片
			// Hides both buttons and resets the toggle, so the next add click shows them again.
			send_words_addimg.setVisibility(View.GONE);
			send_words_addvoice.setVisibility(View.GONE);
			itfirstshow = true;
			showimgdialog();
			break;

		case R.id.send_words_addvoice:// 添加语音
			send_words_addimg.setVisibility(View.GONE);
			send_words_addvoice.setVisibility(View.GONE);
			itfirstshow = true;
			// Request code 2 marks the voice result for the host Activity.
			Intent intent = new Intent(context, Tran_Voice_Activity.class);
			((Activity) context).startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * The left choice opens the gallery with request code 4; the right choice opens the camera
	 * with request code 3.
	 */
	private void showimgdialog() {
		ChoicePicDialog dialog = new ChoicePicDialog(context);
		dialog.setDialogLeftClickListener(new ChoicePicDialog.DialogLeftClickListener() {
			@Override
			public void leftclick(Dialog d) {
				d.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// 开启Pictures画面Type设定为image
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// 取得相片后返回本画面
				((Activity) context).startActivityForResult(intent, 4);
			}
		});
		dialog.setDialogRightClickListener(new ChoicePicDialog.DialogRightClickListener() {

			@Override
			public void rightclick(Dialog d) {
				d.dismiss();
				// 拍照
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (Util.hasSdcard()) {

					// Only when Util.hasSdcard() is true does the camera get told to save to
					// temp_head_image.jpg at the external storage root. Otherwise the intent
					// carries no EXTRA_OUTPUT and the camera returns its result in the standard
					// way.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg")));
				}
				((Activity) context).startActivityForResult(intentFromCapture, 3);
			}
		});
		// Both listeners dismiss the dialog before starting their activity.
		dialog.show();
	}

}
