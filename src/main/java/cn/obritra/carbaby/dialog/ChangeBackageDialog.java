/*
 * Shows a one-button notice from its constructor; pressing the button closes it and constructs a
 * PhotoDialog, passing on the same context and handler. The dialog itself sends no message to the
 * handler.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.obritra.carbaby.R;

public class ChangeBackageDialog extends Dialog implements View.OnClickListener{

	private Handler handler;
	
	private Context context;
	
	private TextView ok;
	
	public ChangeBackageDialog(Context context,Handler handler) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = context;
		setContentView(R.layout.change_backage);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		ok = (TextView) findViewById(R.id.change_ok);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.change_ok:
			
			// The notice is closed before the PhotoDialog is constructed, so the two are not open
			// together.
			dismiss();
			new PhotoDialog(context, handler);
			
			break;

		default:
			break;
		}
		
	}
	
}
