/*
 * Shows address search suggestions of type Ser as name and address rows, reusing the layout and
 * view ids of the address dialog list. The list is held by reference, so the caller updates it and
 * then calls notifyDataSetChanged.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.Ser;

import java.util.List;

/**
 * 车队地址搜索建议列表：名称、地址
 */
public class CarTeamCreateAddreAdapter extends BaseAdapter {

	private Context context;
	private List<Ser> entities;

	public CarTeamCreateAddreAdapter(Context context, List<Ser> entities) {
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Uses the same row layout as AddressDialogAdapter. Rows are reused through the
			// ViewHolder kept in the tag.
			convertView = View.inflate(context, R.layout.address_dialog_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.address_dialog_item_name);
			holder.address = (TextView) convertView.findViewById(R.id.address_dialog_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Ser entity = entities.get(position);
		holder.name.setText(entity.name);
		holder.address.setText(entity.address);
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView address;
	}
}
