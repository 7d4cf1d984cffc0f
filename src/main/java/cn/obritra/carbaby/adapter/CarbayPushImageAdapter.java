/*
 * Feeds a photo grid: the existing PhotoEntity thumbnails come first, then one add-photo cell
 * while fewer than nine photos exist. Every cell is a square sized to a third of the given width
 * minus 30dp.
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

/**
 * @Description:发博客的时候图片列表的适配器
 */
public class CarbayPushImageAdapter extends BaseAdapter{
	private Context context;
	private List<PhotoEntity> entities;
	private BitmapUtils bitmapUtils;
	private int width;
	public CarbayPushImageAdapter(Context context,int width,List<PhotoEntity> entities){
		this.context = context;
		this.width = width;
		this.entities = entities;
		bitmapUtils = new BitmapUtils(context);
	}
	/**
	 * With nine or more photos the count is just the list size, so the add cell disappears.
	 */
	@Override
	public int getCount() {
		// one extra cell for the "add" button while fewer than 9 photos
		return entities.size()<9?entities.size()+1:entities.size();
		 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.person_photo_item, null);
			holder = new ViewHolder();
			holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.person_photo_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams laParams = holder.imageView.getLayoutParams();
		// For width 1080 where 30dp is 90 px, each side is (1080 - 90) / 3 = 330 px.
		laParams.width = (width-DensityUtil.dip2px(context, 30.0F))/3;
		laParams.height = (width-DensityUtil.dip2px(context, 30.0F))/3;
		holder.imageView.setLayoutParams(laParams);
		// Positions inside the list show that photo's thumb; the slot after the last photo shows
		// the add drawable.
		if((position<entities.size())||(position == entities.size() && position ==9)){
			bitmapUtils.display(holder.imageView, entities.get(position).thumb);
		}else{
			holder.imageView.setImageResource(R.drawable.person_photp_add);
		}
		return convertView;
	}
	class ViewHolder{
		public RoundAngleImageView imageView;
	}
}
