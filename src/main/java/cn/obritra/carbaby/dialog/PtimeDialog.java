/*
 * Lets the user pick a daily start and stop hour on two scrolling pickers and reports them to the
 * caller's Handler. Both pickers share one list of the strings "0" to "23", so a picker index
 * equals the hour. The title is recomputed whenever a scroll ends, and that recomputation is also
 * what copies the selections into startcur and stopcur, which OK sends as what=50 in arg1 and
 * arg2; cancel sends what=51.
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
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.view.ScrollerNumberPicker;

import java.util.ArrayList;

public class PtimeDialog extends Dialog implements View.OnClickListener,ScrollerNumberPicker.OnSelectListener{

	private Handler handler;
	
	private Context context;
	
	private TextView cancel;
	private TextView ok;
	
	private ScrollerNumberPicker start;
	private ScrollerNumberPicker stop;
	
	/**
	 * Hold picker indices: the constructor's values preselect the pickers, and refreshTitle
	 * overwrites them with the current selections.
	 */
	private int startcur;
	private int stopcur;
	
	
	private ArrayList<String> hours;
	
	private TextView titleText;

	public PtimeDialog(Context context,Handler handler,int startcur,int stopcur) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = context;
		this.startcur = startcur;
		this.stopcur = stopcur;
		hours = new ArrayList<String>();
		
		// 24 entries, index 0 to 23, each the hour's decimal text.
		for (int i = 0; i < 24; i++) {
			
			hours.add(""+i);
		}
		setContentView(R.layout.ptime_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		titleText = (TextView) findViewById(R.id.ptime_dialog_title);
		start = (ScrollerNumberPicker) findViewById(R.id.ptime_dialog_start);
		stop = (ScrollerNumberPicker) findViewById(R.id.ptime_dialog_stop);
		
		ok = (TextView) findViewById(R.id.ptime_dialog_ok);
		cancel = (TextView) findViewById(R.id.ptime_dialog_cancel);
		
		start.setData(hours);
		// startcur is an index into hours, so it must lie in 0..23.
		start.setDefault(startcur);
		
		stop.setData(hours);
		stop.setDefault(stopcur);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Run once after the defaults are set so the title matches the initial selection before
		// any scroll.
		refreshTitle();
		start.setOnSelectListener(this);
		stop.setOnSelectListener(this);
		
	}
	
	private void refreshTitle(){
		
		startcur = start.getSelected();
		stopcur = stop.getSelected();
		
		// A stop hour below the start hour crosses midnight: start 22 and stop 6 give "每日
		// 22:00-次日6:00", while 8 and 18 give "每日 8:00-每日18:00"; equal hours take the same-day
		// form.
		if (startcur > stopcur) {
			titleText.setText("每日 " + startcur + ":00-次日" + stopcur + ":00");
		} else {
			titleText.setText("每日 " + startcur + ":00-每日" + stopcur + ":00");
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.ptime_dialog_ok:
			
			Message message = new Message();
			message.what = 50;
			// Sends the values as last refreshed, which are the selections after the latest
			// finished scroll.
			message.arg1 = startcur;
			message.arg2 = stopcur;
			handler.sendMessage(message);
			dismiss();
			
			break;

		case R.id.ptime_dialog_cancel:
			
			handler.sendEmptyMessage(51);
			dismiss();
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void endSelect(int id, String text) {
		// The refresh is posted to refreshHandler, bound to the thread that built the dialog, so
		// refreshTitle runs after this callback returns.
		refreshHandler.sendEmptyMessage(11);
		LogManager.LogShow("----------","111" , 112);
	}

	/**
	 * Left empty, so the title changes only when a scroll ends, not while it moves.
	 */
	@Override
	public void selecting(int id, String text) {
		
	}
	
	/**
	 * Field initializers run before the constructor body, so this handler exists before the
	 * pickers can call endSelect; handleMessage ignores the message code.
	 */
	private Handler refreshHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			refreshTitle();
			
		}
		
	};
	
}
