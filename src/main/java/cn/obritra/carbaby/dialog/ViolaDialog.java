/*
 * Dialog for the traffic-violation query that only inflates viola_dialog with no title and an
 * empty window background, then shows itself from the constructor.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;

import cn.obritra.carbaby.R;

/** 查询违章dialog */
public class ViolaDialog extends Dialog {
	private Context context;

	public ViolaDialog(Context contexts) {
		super(contexts, R.style.dialog2);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = contexts;
		this.setContentView(R.layout.viola_dialog);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		this.show();
	}

}
