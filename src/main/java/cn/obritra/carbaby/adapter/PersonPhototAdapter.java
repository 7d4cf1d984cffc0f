/*
 * Backs a photo grid that shows one cell per PhotoEntity thumbnail plus one trailing add cell.
 * Each square cell's size comes from the width passed to the constructor.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.PhotoEntity;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PersonPhototAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoEntity> entities;
	private BitmapUtils bitmapUtils;
	private int width;

	public PersonPhototAdapter(Context context, int width,
			List<PhotoEntity> entities) {
		this.context = context;
		this.width = width;
		this.entities = entities;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// 最后一项为添加按钮
		return entities.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data here. A caller recognizes the add cell by position ==
		// entities.size().
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.person_photo_item,
					null);
			holder = new ViewHolder();
			holder.imageView = (RoundAngleImageView) convertView
					.findViewById(R.id.person_photo_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams laParams = holder.imageView.getLayoutParams();
		// Four square cells share the width minus 35 dp. For example, a width of 1080 px with
		// dip2px(35) = 105 gives (1080 - 105) / 4 = 243 px per side, and integer division drops
		// any remainder.
		laParams.width = (width - DensityUtil.dip2px(context, 35)) / 4;
		laParams.height = (width - DensityUtil.dip2px(context, 35)) / 4;
		holder.imageView.setLayoutParams(laParams);
		// Positions below the list size load thumbnails. The single extra position shows the add
		// image.
		if (position < entities.size()) {// 是网络图片
			bitmapUtils.display(holder.imageView, entities.get(position).thumb);
		}else{
			holder.imageView.setImageResource(R.drawable.person_photp_add);
		}
		return convertView;
	}

	class ViewHolder {
		public RoundAngleImageView imageView;
	}

}
