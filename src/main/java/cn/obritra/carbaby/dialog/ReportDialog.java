/*
 * Dialog for reporting content, with five reason checkboxes and OK/Cancel buttons. It is built and
 * shown by its constructor, and it talks to the caller only through the Handler. Cancel sends
 * what=41. OK sends what=90 with the checked reasons joined into a comma-separated code string. If
 * nothing is checked, OK shows a toast and leaves the dialog open.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.utils.ToastUtils;

/** 举报dialog */
public class ReportDialog extends Dialog implements View.OnClickListener {
	private TextView ok;
	private TextView cancel;
	private CheckBox ero;
	private CheckBox cheat;
	private CheckBox curse;
	private CheckBox ad;
	private CheckBox polity;
	private Handler handler;
	private Context context;

	/**
	 * The constructor shows the dialog before initView, since the views exist only after
	 * setContentView.
	 */
	public ReportDialog(Context contexts, Handler handler) {
		super(contexts, R.style.dialog2);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = contexts;
		this.setContentView(R.layout.report_dialog);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		this.show();
		initView();
	}

	private void initView() {
		ok = (TextView) findViewById(R.id.report_dialog_ok);
		cancel = (TextView) findViewById(R.id.report_dialog_cancel);
		ero = (CheckBox) findViewById(R.id.report_dialog_ero);
		cheat = (CheckBox) findViewById(R.id.report_dialog_cheat);
		curse = (CheckBox) findViewById(R.id.report_dialog_curse);
		ad = (CheckBox) findViewById(R.id.report_dialog_ad);
		polity = (CheckBox) findViewById(R.id.report_dialog_polity);
		// Only the two buttons get listeners; checkbox state is read when OK is pressed.
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_dialog_cancel:
			handler.sendEmptyMessage(41);
			this.dismiss();
			break;
		case R.id.report_dialog_ok:
			// Guarding against no selection also keeps the trimming step below from running on an
			// empty string.
			if (ero.isChecked() == false && cheat.isChecked() == false
					&& curse.isChecked() == false && ad.isChecked() == false
					&& polity.isChecked() == false) {
				ToastUtils.displayShortToast(context, "请选择举报原因！");
			} else {
				// Each checked box appends its code and a comma in fixed order 0 to 4; for
				// example, ero and ad checked give "0,3,".
				String str = "";
				if (ero.isChecked()) {
					str = str + "0" + ",";
				}
				if (cheat.isChecked()) {
					str = str + "1" + ",";
				}
				if (curse.isChecked()) {
					str = str + "2" + ",";
				}
				if (ad.isChecked()) {
					str = str + "3" + ",";
				}
				if (polity.isChecked()) {
					str = str + "4" + ",";
				}
				// Drops the trailing comma, turning "0,3," into "0,3"; at least one code is
				// present here, so the length is at least 2.
				str = str.substring(0, str.length() - 1);
				Message message = new Message();
				message.what = 90;
				message.obj = str;
				handler.sendMessage(message);
				this.dismiss();
			}
			break;

		}
	}
}
