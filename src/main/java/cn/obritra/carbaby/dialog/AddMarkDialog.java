/*
 * Modal dialog that asks for a remark name and reports it to the caller's Handler. Constructing it
 * shows the dialog at once; initView runs after setContentView and show so findViewById finds the
 * inflated views. Only a non-empty entry is sent, after which the keyboard is hidden and the
 * dialog closes.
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

/**
 * 修改好友备注：确定时发送 what 104，obj 为备注；取消只关闭
 */
public class AddMarkDialog extends Dialog implements View.OnClickListener{

	private Handler handler;
	
	private Context context;
	
	private TextView ok;
	private TextView cancel;
	
	private EditText editText;
	
	InputMethodManager imm;
	
	public AddMarkDialog(Context context,Handler handler) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = context;
		setContentView(R.layout.addmark_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Fetched once here and used by both buttons to close the keyboard tied to editText's
		// window.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		ok = (TextView) findViewById(R.id.addmark_dialog_ok);
		cancel = (TextView) findViewById(R.id.addmark_dialog_cancel);
		
		editText = (EditText) findViewById(R.id.addmark_dialog_name);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.addmark_dialog_cancel:
			
			// 关闭前先收起键盘
			imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
			dismiss();
			
			break;
			
		case R.id.addmark_dialog_ok:
			
			if (ToosUtils.isTextNotEmpty(editText)) {
				
				// Hidden before dismiss, while editText still has a window token.
				imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
				
				Message message = new Message();
				message.what = 104;
				message.obj = ToosUtils.getTextContent(editText);
				// The message is queued for the handler's thread; the dialog does not wait for it
				// to be handled before dismissing.
				handler.sendMessage(message);
				dismiss();
			}else{
				
				// 备注为空时提示，对话框不关闭
				ToastUtils.displayShortToast(context, "请输入备注");
			}
			break;

		default:
			break;
		}
		
	}
	
}
