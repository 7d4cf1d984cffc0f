/*
 * Dialog that asks the user which kind of post to send: text or photo. The constructor inflates
 * the layout, shows the dialog and then wires the two choices. The text choice reports back
 * through the caller's Handler. The photo choice opens CarbayPushImageActivity directly. Either
 * choice closes the dialog.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.CarbayPushImageActivity;

/** 选择发送类型dialog */
public class PushSelectDialog extends Dialog implements View.OnClickListener {

	private TextView text;
	private TextView photo;
	private Handler handler;
	private Context context;

	/**
	 * Building the dialog also shows it, so callers must not call show() again; the handler must
	 * accept what=1555.
	 */
	public PushSelectDialog(Context contexts, Handler handler) {
		super(contexts, R.style.dialog2);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		context = contexts;
		this.setContentView(R.layout.push_select);
		// An empty BitmapDrawable replaces the theme's window background, so only the layout's own
		// drawing is visible.
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		this.show();
		// Runs after setContentView, because findViewById needs the inflated layout.
		initView();
	}

	private void initView() {
		text = (TextView) findViewById(R.id.pushsel_text);
		photo = (TextView) findViewById(R.id.pushsel_photo);
		text.setOnClickListener(this);
		photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pushsel_text:
			// Only an empty message with code 1555 is sent; the caller decides what a text post
			// does.
			this.handler.sendEmptyMessage(1555);
			PushSelectDialog.this.dismiss();
			break;
		case R.id.pushsel_photo:
			Intent push = new Intent(context, CarbayPushImageActivity.class);
			context.startActivity(push);
			PushSelectDialog.this.dismiss();
			break;

		}

	}

}
