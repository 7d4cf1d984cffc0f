/*
 * Shows, from its constructor, a list of Baidu map PoiInfo results and reports the one the user
 * taps. A tap posts what=10 with the chosen PoiInfo in obj to the caller's Handler and then
 * cancels the dialog. Tapping outside does not close it, so picking a row or pressing back are the
 * ways out.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.AddressDialogAdapter;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class AddressSelectDialog extends Dialog {

	private ListView list;
	private List<PoiInfo> poiInfos;
	
	private Handler handler;
	
	private Context context;
	
	public AddressSelectDialog(final Context context,final List<PoiInfo> poiInfos,final Handler handler) {
		super(context,R.style.dialog2);

		this.poiInfos = poiInfos;
		this.handler = handler;
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		show();
		// Here show() runs before setContentView, but initView still has to follow setContentView
		// so the list view exists.
		setContentView(R.layout.address_dialog);
		initView();
		
		//地址适配器
		AddressDialogAdapter adapter = new AddressDialogAdapter(context, poiInfos);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Message message = new Message();
				// The tapped position indexes poiInfos directly, so the adapter has to show the
				// list in the same order with no extra rows.
				message.obj = poiInfos.get(position);
				message.what = 10;
				handler.sendMessage(message);
				// cancel() rather than dismiss() also fires any cancel listener set on the dialog.
				cancel();
			}
		});
		
	}

	//初始化控件
	private void initView() {
		
		list = (ListView) findViewById(R.id.address_dialog_list);
	}
	
}
