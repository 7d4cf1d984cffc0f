/*
 * Shows Baidu PoiInfo results as name and address rows. It reads the list it was given by
 * reference, so the caller changes that list and then calls notifyDataSetChanged.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 地址选择对话框的地点列表：名称、地址
 */
public class AddressDialogAdapter extends BaseAdapter {

	private Context context;
	private List<PoiInfo> poiInfos;

	public AddressDialogAdapter(Context context, List<PoiInfo> poiInfos) {
		this.context = context;
		this.poiInfos = poiInfos;
	}

	@Override
	public int getCount() {
		return poiInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return poiInfos.get(position);
	}

	/**
	 * Positions serve as ids, so an id belongs to a row slot and not to a place.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is inflated once and then reused through the ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.address_dialog_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.address_dialog_item_name);
			holder.address = (TextView) convertView.findViewById(R.id.address_dialog_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiInfo info = poiInfos.get(position);
		holder.name.setText(info.name);
		holder.address.setText(info.address);
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView address;
	}
}
