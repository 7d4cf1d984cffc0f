/*
 * Feeds a grid of photo thumbnails, one cell per PhotoEntity, from a cell layout that subclasses
 * may swap through the protected constructor. Each cell reuses a recycled view via a ViewHolder
 * tag, is cleared to a placeholder, and then BitmapUtils loads the thumb URL or, when that is
 * empty, the full image URL.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.PhotoEntity;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 车宝动态中的图片九宫格（MyGridView），每张图片一个格子，显示缩略图
 */
public class CarbayGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoEntity> entities;
	private BitmapUtils bitmapUtils;
	private int layout;

	public CarbayGridViewAdapter(Context context, List<PhotoEntity> entities) {
		// Default cell layout; NearBayDetailAdapter passes its own layout through the
		// three-argument constructor instead.
		this(context, entities, R.layout.carbay_grid_item);
	}

	/** layout：格子的布局，其中的图片 id 为 photo_item_image */
	protected CarbayGridViewAdapter(Context context, List<PhotoEntity> entities, int layout) {
		this.context = context;
		this.entities = entities;
		this.layout = layout;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid; getItem and getView still index the list directly, so
		// they are only reached when the count is above zero.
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
			convertView = View.inflate(context, layout, null);
			holder = new ViewHolder();
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.photo_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoEntity entity = entities.get(position);
		// 先放占位色，再加载缩略图（没有缩略图时用原图）
		holder.image.setImageDrawable(new ColorDrawable(0xffe5e5e5));
		String url = ToosUtils.isStringNotEmpty(entity.thumb) ? entity.thumb : entity.image;
		bitmapUtils.display(holder.image, url);
		return convertView;
	}

	class ViewHolder {
		public RoundAngleImageView image;
	}
}
