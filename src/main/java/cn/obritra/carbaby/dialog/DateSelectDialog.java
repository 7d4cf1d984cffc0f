/*
 * Three-wheel date picker dialog whose state lives in the year, month and day fields. The
 * constructor fixes endYear to the current year, parses the initial date into the fields, shows
 * the dialog and then fills the wheels from those fields. Whenever a wheel stops, endSelect posts
 * to refreshHandler, which calls readSelection to pull the indices back into the fields, rebuild
 * the day wheel if the month length changed and update the title; OK reads once more and sends the
 * date.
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
import cn.obritra.carbaby.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期（生日）：年、月、日三个滚轮，确定时发送 what 51，obj 为 "yyyy-MM-dd"；取消只关闭
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener,ScrollerNumberPicker.OnSelectListener{

	/** 可选的最早年份 */
	private static final int START_YEAR = 1930;

	private Handler handler;
	
	private TextView titleText;
	private TextView ok;
	private TextView cancel;
	
	private ScrollerNumberPicker yearPicker;
	private ScrollerNumberPicker monthPicker;
	private ScrollerNumberPicker dayPicker;
	
	/** 可选的最晚年份（今年） */
	private int endYear;
	
	private int year;
	private int month;
	private int day;
	
	/** 日滚轮当前的天数 */
	private int dayCount;
	
	public DateSelectDialog(Context context,Handler handler,String date) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		// Computed before parseDate, which clamps the initial year to it.
		endYear = Calendar.getInstance().get(Calendar.YEAR);
		// Must run before initView, which turns these fields into wheel indices.
		parseDate(date);
		setContentView(R.layout.date_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		initView();
	}

	/**
	 * 解析初始日期 "yyyy-MM-dd"，格式不对时用今天
	 */
	private void parseDate(String date) {
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH) + 1;
		day = today.get(Calendar.DAY_OF_MONTH);
		if (date != null) {
			String[] parts = date.trim().split("-");
			if (parts.length == 3) {
				try {
					int y = Integer.parseInt(parts[0].trim());
					int m = Integer.parseInt(parts[1].trim());
					int d = Integer.parseInt(parts[2].trim());
					// Only month and day ranges are checked here; e.g. "1995-2-30" passes and is
					// cut to 28 below, while "1900-5-1" passes and the clamp raises its year to
					// 1930.
					if (m >= 1 && m <= 12 && d >= 1 && d <= 31) {
						year = y;
						month = m;
						day = d;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// 年份限制在可选范围内，日期不超过当月天数
		year = Math.max(START_YEAR, Math.min(endYear, year));
		day = Math.min(day, getDaysOfMonth(year, month));
	}

	//初始化控件
	private void initView() {
		
		titleText = (TextView) findViewById(R.id.date_dialog_title);
		yearPicker = (ScrollerNumberPicker) findViewById(R.id.date_dialog_year);
		monthPicker = (ScrollerNumberPicker) findViewById(R.id.date_dialog_month);
		dayPicker = (ScrollerNumberPicker) findViewById(R.id.date_dialog_day);
		
		ok = (TextView) findViewById(R.id.date_dialog_ok);
		cancel = (TextView) findViewById(R.id.date_dialog_cancel);
		
		ArrayList<String> years = new ArrayList<String>();
		for (int i = START_YEAR; i <= endYear; i++) {
			years.add("" + i);
		}
		ArrayList<String> months = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			months.add("" + i);
		}
		
		// 滚轮的下标：年为 year-START_YEAR，月为 month-1，日为 day-1
		yearPicker.setData(years);
		yearPicker.setDefault(year - START_YEAR);
		
		monthPicker.setData(months);
		monthPicker.setDefault(month - 1);
		
		dayCount = getDaysOfMonth(year, month);
		dayPicker.setData(getDays(dayCount));
		dayPicker.setDefault(day - 1);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Called before the listeners are attached so the title shows the initial date without
		// waiting for a wheel event.
		readSelection();
		yearPicker.setOnSelectListener(this);
		monthPicker.setOnSelectListener(this);
		dayPicker.setOnSelectListener(this);
	}
	
	/**
	 * 读取三个滚轮的选择，年或月变化时更新日的天数，并刷新标题
	 */
	private void readSelection() {
		
		// A negative selection is treated as index 0; e.g. year index 70 gives 2000.
		year = START_YEAR + Math.max(0, yearPicker.getSelected());
		month = 1 + Math.max(0, monthPicker.getSelected());
		day = 1 + Math.max(0, dayPicker.getSelected());
		
		int count = getDaysOfMonth(year, month);
		if (count != dayCount) {
			// 例如从 3 月 31 日换到 2 月，日改为 2 月的最后一天
			dayCount = count;
			day = Math.min(day, dayCount);
			dayPicker.setData(getDays(dayCount));
			dayPicker.setDefault(day - 1);
		}
		// Clamps again when the length did not change, keeping day within the day wheel's range.
		day = Math.min(day, dayCount);
		
		titleText.setText(year + "年" + month + "月" + day + "日");
	}
	
	private ArrayList<String> getDays(int count) {
		ArrayList<String> days = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			days.add("" + i);
		}
		return days;
	}
	
	private static int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops today's day and time so setting the month cannot roll into the next one;
		// getActualMaximum then gives 28 or 29 for February depending on the year.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.date_dialog_ok:
			
			readSelection();
			Message message = new Message();
			message.what = 51;
			// Locale.US keeps ASCII digits; year 2000, month 3, day 5 becomes "2000-03-05".
			message.obj = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
			handler.sendMessage(message);
			dismiss();
			
			break;

		case R.id.date_dialog_cancel:
			
			dismiss();
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void endSelect(int id, String text) {
		// 滚轮可能在其它线程回调，交给创建对话框的线程刷新
		refreshHandler.sendEmptyMessage(11);
	}

	@Override
	public void selecting(int id, String text) {
		
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the dialog; the message code is ignored.
	 */
	private Handler refreshHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			readSelection();
			
		}
		
	};
	
}
