/*
 * Shows a two-action menu for one message from its constructor: the message text as a title, plus
 * copy and delete buttons. flag picks the layout: 0 and 1 show the lin row and set both labels, 2
 * through 6 hide lin and set only the delete label, and any other flag leaves the layout as
 * inflated. Copy posts what=122 and delete posts what=123, each with the caller's position in
 * arg1, then the dialog closes.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;

public class MessageDialog extends Dialog implements View.OnClickListener{

	private Handler handler;
	
	private Context context;
	
	private String msg;
	
	private TextView copy;
	private TextView del;
	private TextView name;
	/**
	 * Returned unchanged in arg1 of both actions; the dialog itself never reads it.
	 */
	private int position;
	private int flag;
	private LinearLayout lin;


	public MessageDialog(Context context,Handler handler,String msg,int position,int flag) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = context;
		this.msg = msg;
		this.position = position;
		this.flag = flag;
		setContentView(R.layout.message_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		name = (TextView) findViewById(R.id.mesdialog_name);
		copy = (TextView) findViewById(R.id.mesdialog_copy);
		del = (TextView) findViewById(R.id.mesdialog_del);
		lin = (LinearLayout) findViewById(R.id.mesdialog_lin);
		
		name.setText(msg);
		
		// Cases 0 and 1 set identical states, as do cases 2 to 6; for example flag 4 hides lin,
		// while flag 7 changes nothing.
		switch (flag) {
		case 0:
			copy.setText("复制");
			del.setText("删除");
			lin.setVisibility(View.VISIBLE);
			break;
		case 1:
			copy.setText("复制");
			del.setText("删除");
			lin.setVisibility(View.VISIBLE);
			break;
		case 2:
			del.setText("删除");
			lin.setVisibility(View.GONE);
			break;
		case 3:
			del.setText("删除");
			lin.setVisibility(View.GONE);
			break;
		case 4:
			del.setText("删除");
			lin.setVisibility(View.GONE);
			break;
		case 5:
			del.setText("删除");
			lin.setVisibility(View.GONE);
			break;
		case 6:
			del.setText("删除");
			lin.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		
		// Listeners are set whatever the flag; a hidden view receives no clicks.
		copy.setOnClickListener(this);
		del.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.mesdialog_copy:
		{
			Message message = new Message();
			message.what = 122;
			// arg1 carries the int directly, so nothing is boxed into obj.
			message.arg1 = position;
			handler.sendMessage(message);
			dismiss();
		}
			
			break;
			
		case R.id.mesdialog_del:
		{
			Message message = new Message();
			message.what = 123;
			message.arg1 = position;
			handler.sendMessage(message);
			dismiss();
		}
			break;

		default:
			break;
		}
		
	}
	
}
