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
 * 个人资料页顶部横向相册（TwoWayGridView），每张图片一个格子
 */
public class NearBayDetailAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoEntity> entities;
	private BitmapUtils bitmapUtils;

	public NearBayDetailAdapter(Context context, List<PhotoEntity> entities) {
		this.context = context;
		this.entities = entities;
		bitmapUtils = new BitmapUtils(context);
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
			convertView = View.inflate(context, R.layout.nearbay_detail_photo_item, null);
			holder = new ViewHolder();
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.nearbay_detail_photo_item_image);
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
