/*
 * Bottom-anchored confirmation dialog with a title, a message body and two text buttons, all built
 * once in the constructor. setMessage and setBtnText fill in the texts. The left and right
 * callbacks receive the dialog itself and decide what each button does, and a button without a
 * callback just dismisses. The dialog does not dismiss itself when a callback is set, so that
 * callback has to close it if the dialog should go away.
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
 * 两个按钮的dialog
 */
public class MessageDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView leftbtn, rightbtn, msgbody,titlebtn;
	private DialogLeftClickListener leftlistener;
	private DialogRightClickListener rightlistener;

	public MessageDialog(Context context) {
		super(context, R.style.TANCStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		leftbtn = (TextView) this.findViewById(R.id.dialog_message_leftbtn);
		rightbtn = (TextView) this.findViewById(R.id.dialog_message_rightbtn);
		titlebtn = (TextView) this.findViewById(R.id.dialog_message_title);
		msgbody = (TextView) this.findViewById(R.id.dialog_message_body);
		leftbtn.setOnClickListener(this);
		rightbtn.setOnClickListener(this);
	}

	
	/**
	 * title 标题
	 * msg 提示内容
	 */
	public void setMessage(String title,String msg) {
		// The title and body are set together, and only when the title view was found in the
		// layout.
		if (titlebtn != null) {
		  titlebtn.setText(title);
		  msgbody.setText(msg);
		}
	}

	
	/**
	 * left 界面左边的字 
	 * right 界面右边的字
	 */
	public void setBtnText(String left,String right)
	{
		// Both labels are set only when the left button view was found in the layout.
		if (leftbtn!=null) {
			leftbtn.setText(left);
			rightbtn.setText(right);
		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_message_leftbtn:
			if (leftlistener != null) {
				leftlistener.leftclick(this);
			} else {
				dismiss();
			}
			break;
		case R.id.dialog_message_rightbtn:
			if (rightlistener != null) {
				rightlistener.rightclick(this);
			} else {
				dismiss();
			}
			break;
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
