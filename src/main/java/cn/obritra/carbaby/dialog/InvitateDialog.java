/*
 * Prompts for an invitation code in a dialog shown from its constructor and reports the outcome to
 * the caller's Handler. OK accepts only text exactly four characters long, posting what=104 with
 * the text in obj; anything else shows a toast and leaves the dialog open. Cancel posts what=105.
 * Both paths hide the soft keyboard before dismissing.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

public class InvitateDialog extends Dialog implements View.OnClickListener{

	private Handler handler;
	
	private Context context;
	
	private TextView ok;
	private TextView cancel;
	
	private EditText editText;
	
	InputMethodManager imm;
	
	public InvitateDialog(Context context,Handler handler) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = context;
		setContentView(R.layout.invitate_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Fetched once so both buttons can hide the keyboard on close.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		ok = (TextView) findViewById(R.id.invitate_dialog_ok);
		cancel = (TextView) findViewById(R.id.invitate_dialog_cancel);
		
		editText = (EditText) findViewById(R.id.invitate_dialog_name);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.invitate_dialog_cancel:
			
			handler.sendEmptyMessage(105);
			
			// The keyboard is hidden through the edit text's window token before dismiss, while
			// that window still exists.
			imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
			dismiss();
			
			break;
			
		case R.id.invitate_dialog_ok:
			
			// Length must be exactly 4: "12345" and "123" both fail and get the format toast, and
			// empty text fails the first check.
			if (ToosUtils.isTextNotEmpty(editText)&&ToosUtils.getTextContent(editText).length()==4) {
				
				imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
				
				Message message = new Message();
				message.what = 104;
				// The text is read again here rather than reused from the check above.
				message.obj = ToosUtils.getTextContent(editText);
				handler.sendMessage(message);
				dismiss();
			}else{
				
				ToastUtils.displayShortToast(context, "输入的邀请码账号格式有误");
			}
			break;

		default:
			break;
		}
		
	}
	
}
