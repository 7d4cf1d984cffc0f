/*
 * Lists car teams, one row per CarTeamEntity, with the team icon and name. Row views are recycled
 * through a ViewHolder stored as the view tag, and each bind sets a placeholder drawable before
 * BitmapUtils loads the icon URL so recycled rows do not flash an old icon.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.CarTeamEntity;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 个人资料页中该用户所在的车队列表（MyListView）：车队图标 + 车队名
 */
public class NearBayDetailTeamAdapter extends BaseAdapter {

	private Context context;
	private List<CarTeamEntity> entities;
	private BitmapUtils bitmapUtils;

	public NearBayDetailTeamAdapter(Context context, List<CarTeamEntity> entities) {
		this.context = context;
		this.entities = entities;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view does not ask getView for any position.
		return entities == null ? 0 : entities.size();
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
			convertView = View.inflate(context, R.layout.nearbay_detail_team_item, null);
			holder = new ViewHolder();
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.nearbay_detail_team_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.nearbay_detail_team_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarTeamEntity entity = entities.get(position);
		// Placeholder is set on every bind, not just on inflation, because a recycled view may
		// carry a previous row's icon.
		holder.image.setImageDrawable(new ColorDrawable(0xffe5e5e5));
		bitmapUtils.display(holder.image, entity.icon);
		holder.name.setText(entity.name);
		return convertView;
	}

	class ViewHolder {
		public RoundAngleImageView image;
		public TextView name;
	}
}
