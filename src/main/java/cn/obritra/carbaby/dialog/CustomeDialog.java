/*
 * Confirmation dialog showing a given message; on OK it hands the two integers it was built with
 * back, unchanged, through the caller's Handler. Construction shows it immediately, and initView
 * fills the text and wires both buttons.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.obritra.carbaby.R;

/**
 * 确认提示框：确定时发送 what 40，arg1、arg2 为构造时传入的值；取消只关闭
 */
public class CustomeDialog extends Dialog implements View.OnClickListener{

	private Handler handler;
	
	private TextView messageText;
	private TextView ok;
	private TextView cancel;
	
	private String message;
	
	private int arg1;
	private int arg2;
	
	public CustomeDialog(Context context,Handler handler,String message,int arg1,int arg2) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		// Kept in fields because initView, which fills the views, runs only after show.
		this.message = message;
		this.arg1 = arg1;
		this.arg2 = arg2;
		setContentView(R.layout.custome_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		messageText = (TextView) findViewById(R.id.custome_dialog_message);
		ok = (TextView) findViewById(R.id.custome_dialog_ok);
		cancel = (TextView) findViewById(R.id.custome_dialog_cancel);
		
		messageText.setText(message);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.custome_dialog_ok:
			
			Message msg = new Message();
			msg.what = 40;
			// arg1 and arg2 are returned exactly as passed to the constructor; the dialog never
			// reads them itself.
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			handler.sendMessage(msg);
			dismiss();
			
			break;
			
		case R.id.custome_dialog_cancel:
			
			dismiss();
			
			break;

		default:
			break;
		}
		
	}
	
}
