/*
 * Dialog that shows a grid of province abbreviations from Constant.PROVINCES and sends the tapped
 * one to the caller's Handler. It is shown as soon as it is constructed; initView then binds an
 * ArrayAdapter over that same array, so a grid position indexes Constant.PROVINCES directly when
 * the item click builds the message.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.utils.Constant;

/**
 * 选择车牌省份简称：点击后发送 what 17，obj 为简称（如“京”）；取消只关闭
 */
public class CarShenDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Handler handler;
	
	private Context context;
	
	private GridView gridView;
	private TextView cancel;
	
	public CarShenDialog(Context context,Handler handler) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = context;
		setContentView(R.layout.carshen_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		gridView = (GridView) findViewById(R.id.carshen_dialog_grid);
		cancel = (TextView) findViewById(R.id.carshen_dialog_cancel);
		
		// 每格一个省份简称，文字居中
		gridView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, Constant.PROVINCES) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The stock simple_list_item_1 row is a TextView, so the cast holds, and super
				// still handles view recycling.
				TextView textView = (TextView) super.getView(position, convertView, parent);
				textView.setGravity(Gravity.CENTER);
				return textView;
			}
		});
		gridView.setOnItemClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Message message = new Message();
		message.what = 17;
		// Valid because the adapter was built from this same array, so position is always within
		// its bounds.
		message.obj = Constant.PROVINCES[position];
		handler.sendMessage(message);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.carshen_dialog_cancel:
			
			// Cancel sends nothing, so the caller receives no message at all.
			dismiss();
			
			break;

		default:
			break;
		}
		
	}
	
}
