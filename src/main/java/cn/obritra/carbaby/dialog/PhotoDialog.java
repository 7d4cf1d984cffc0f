/*
 * Three-choice dialog that is shown as soon as it is built, reports the tapped source to the
 * caller's Handler as an empty message, then closes. Only the message code distinguishes camera
 * from album; the handler receives no other data.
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

/**
 * 选择图片来源：拍照发送 what 81，相册发送 what 82，取消只关闭
 */
public class PhotoDialog extends Dialog implements View.OnClickListener{

	private Handler handler;
	
	private TextView camera;
	private TextView album;
	private TextView cancel;
	
	public PhotoDialog(Context context,Handler handler) {
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		setContentView(R.layout.photo_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		initView();
	}

	//初始化控件
	private void initView() {
		
		camera = (TextView) findViewById(R.id.photo_dialog_camera);
		album = (TextView) findViewById(R.id.photo_dialog_album);
		cancel = (TextView) findViewById(R.id.photo_dialog_cancel);
		
		camera.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.photo_dialog_camera:
			
			// Sent before dismiss; delivery happens later on the handler's thread, after this
			// click returns.
			handler.sendEmptyMessage(81);
			dismiss();
			
			break;
			
		case R.id.photo_dialog_album:
			
			handler.sendEmptyMessage(82);
			dismiss();
			
			break;
			
		case R.id.photo_dialog_cancel:
			
			// Cancel posts nothing, so the handler hears nothing when the user backs out.
			dismiss();
			
			break;

		default:
			break;
		}
		
	}
	
}
