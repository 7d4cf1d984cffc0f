/*
 * Reuses the photo-grid binding unchanged and only swaps in a different cell layout, which must
 * contain photo_item_image.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.PhotoEntity;

import java.util.List;

/**
 * 个人资料页顶部横向相册（TwoWayGridView），每张图片一个格子
 */
public class NearBayDetailAdapter extends CarbayGridViewAdapter {

	public NearBayDetailAdapter(Context context, List<PhotoEntity> entities) {
		super(context, entities, R.layout.nearbay_detail_photo_item);
	}
}
