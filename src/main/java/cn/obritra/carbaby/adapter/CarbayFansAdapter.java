/*
 * Binds a list of CarBayFansEntity records to list rows, one row per entity, showing a rounded
 * avatar loaded by xUtils BitmapUtils plus nickname and description text. getView inflates a row
 * only when the list offers no recycled view, and caches the row's child views in a ViewHolder
 * stored as the view tag, so later calls only rebind data.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.CarBayFansEntity;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 我关注的模特列表：头像、昵称、简介
 */
public class CarbayFansAdapter extends BaseAdapter {

	private Context context;
	private List<CarBayFansEntity> entities;
	private BitmapUtils bitmapUtils;

	public CarbayFansAdapter(Context context, List<CarBayFansEntity> entities) {
		this.context = context;
		this.entities = entities;
		// One BitmapUtils per adapter; every row's avatar load goes through it.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// entities must be non-null; the stored list reference is read on each call, so changes to
		// it show after notifyDataSetChanged.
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
			convertView = View.inflate(context, R.layout.carbay_fans_item, null);
			holder = new ViewHolder();
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.carbay_fans_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.carbay_fans_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.carbay_fans_item_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarBayFansEntity entity = entities.get(position);
		// Reset to the placeholder on every bind so a recycled row does not keep the previous
		// entity's avatar while the new one loads.
		holder.image.setImageDrawable(new ColorDrawable(0xffe5e5e5));
		bitmapUtils.display(holder.image, entity.icon);
		holder.name.setText(entity.nickname);
		holder.desc.setText(entity.description);
		return convertView;
	}

	class ViewHolder {
		public RoundAngleImageView image;
		public TextView name;
		public TextView desc;
	}
}
