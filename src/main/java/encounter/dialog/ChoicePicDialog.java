/*
 * Bottom-anchored picture-choice dialog with two option buttons and a cancel button, all using
 * this dialog as their click listener. Callers register left and right callbacks, and each
 * callback receives the dialog itself. A button with no callback simply dismisses the dialog; when
 * a callback is set, closing the dialog is left to that callback. show() applies the bottom
 * gravity and window animation each time before displaying.
 */
package encounter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renriria.doudoubbs.R;

/**
 * 选择图片的dialog
 */
public  class ChoicePicDialog extends Dialog implements View.OnClickListener  {
	private Context context;
	private TextView msgbody , btn1, btn2,btn_cancel;
	private DialogLeftClickListener leftlistener;
	private DialogRightClickListener rightlistener;

	/**
	 * The content is inflated in the constructor, so the button views exist right after
	 * construction, before any setter or show() call.
	 */
	public ChoicePicDialog(Context context) {
		super(context, R.style.TANCStyle);
		this.context = context;
		initview();
	}

	private void initview() {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choice_pic);
		msgbody = (TextView) this.findViewById(R.id.dialog_message_body);
		btn1 = (TextView) this.findViewById(R.id.dialog_choicepic_btn1);
		btn2 = (TextView) this.findViewById(R.id.dialog_choicepic_btn2);
		btn_cancel = (TextView) this.findViewById(R.id.dialog_choicepic_cancel);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}


	public interface DialogLeftClickListener {
		void leftclick(Dialog dialog);
	}


	public interface DialogRightClickListener {
		void rightclick(Dialog dialog);
	}

	public void setDialogLeftClickListener(DialogLeftClickListener leftlistener) {
		this.leftlistener = leftlistener;
	}


	public void setDialogRightClickListener(DialogRightClickListener rightlistener) {
		this.rightlistener = rightlistener;
	}

	/**
	 * The first button goes to the left callback and the second to the right one, while cancel
	 * dismisses whatever callbacks are set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_choicepic_btn1:
			if (leftlistener != null) {
				leftlistener.leftclick(this);
			} else {
				dismiss();
			}
			break;
		case R.id.dialog_choicepic_btn2:
			if (rightlistener != null) {
				rightlistener.rightclick(this);
			} else {
				dismiss();
			}
			break;
		case R.id.dialog_choicepic_cancel:  dismiss();
		}
	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		super.show();
	}


}
