/*
 * Fills the rows of a nearby-people list from NearBayListEntity items, reusing a cached ViewHolder
 * for each row. getView loads the avatar from the entity's icon URL and styles a badge by sex,
 * with the age as its text. It picks a car-owner icon from carOwner, shows the signature and
 * distance, then rebuilds the row's strip of service icons from the entity's service codes each
 * time the row is bound.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.NearBayListEntity;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NearBayAdapter extends BaseAdapter {

	private Context context;
	private List<NearBayListEntity> entities;
	private BitmapUtils bitmapUtils;

	public NearBayAdapter(Context context, List<NearBayListEntity> entities) {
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
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.nearbay_item, null);
			holder.image = (RoundAngleImageView) convertView
					.findViewById(R.id.nearbay_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.nearbay_item_name);
			holder.sex = (TextView) convertView
					.findViewById(R.id.nearbay_item_sex);
			holder.can = (LinearLayout) convertView
					.findViewById(R.id.nearbay_item_can);
			holder.car = (ImageView) convertView
					.findViewById(R.id.nearbay_item_car);
			holder.desc = (TextView) convertView
					.findViewById(R.id.nearbay_item_desc);
			holder.locate = (TextView) convertView
					.findViewById(R.id.nearbay_item_locate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置用户信息
		// 复用的行先清掉上一个用户的头像（没有头像时 display 不会设置图片）
		holder.image.setImageDrawable(null);
		bitmapUtils.display(holder.image, entities.get(position).icon);
		holder.name.setText(entities.get(position).nickname);
		// Any sex value other than Constant.SEX_MAN gets the women style. In both branches the
		// icon is sized 6×10 dp and placed to the right of the age text. setCompoundDrawables
		// draws only drawables whose bounds are set, so setBounds must come first.
		if (entities.get(position).sex == Constant.SEX_MAN) {// 男性
			holder.sex.setBackgroundResource(R.drawable.nearbay_man_bg);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.nearbay_item_man);
			drawable.setBounds(0, 0, DensityUtil.dip2px(context, 6),
					DensityUtil.dip2px(context, 10));
			holder.sex.setCompoundDrawables(null, null, drawable, null);
			holder.sex
					.setCompoundDrawablePadding(DensityUtil.dip2px(context, 3));
			holder.sex.setText(String.valueOf(entities.get(position).age));
			// setPadding takes pixels, so this is 3 px, unlike the dp sizes above.
			holder.sex.setPadding(3, 0, 3, 0);
		} else {// 女性
			holder.sex.setBackgroundResource(R.drawable.nearbay_women_bg);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.nearbay_item_women);
			drawable.setBounds(0, 0, DensityUtil.dip2px(context, 6),
					DensityUtil.dip2px(context, 10));
			holder.sex.setCompoundDrawables(null, null, drawable, null);
			holder.sex
					.setCompoundDrawablePadding(DensityUtil.dip2px(context, 3));
			holder.sex.setText(String.valueOf(entities.get(position).age));
			holder.sex.setPadding(3, 0, 3, 0);
		}
		// 设置车主显示
		if (entities.get(position).carOwner == Constant.CAR_NO) {// 无车
			holder.car.setVisibility(View.INVISIBLE);
		} else if (Constant.CAR_NOCAR == entities.get(position).carOwner) {
			holder.car.setVisibility(View.VISIBLE);
			holder.car.setImageResource(R.drawable.nearbay_item_hcar);
		} else if (Constant.CAR_CAR == entities.get(position).carOwner) {
			holder.car.setVisibility(View.VISIBLE);
			holder.car.setImageResource(R.drawable.nearbay_item_car);
		}
		// 签名
		holder.desc.setText(entities.get(position).signature);
		// 距离
		holder.locate.setText(entities.get(position).distance);
		// 设置具有的服务
		holder.can.removeAllViews();
		// The strip was already cleared, so these early returns leave a recycled row with no
		// service icons instead of the previous user's.
		if (entities.get(position).service == null) {
			return convertView;
		}
		if (entities.get(position).service.size() == 0) {
			return convertView;
		}
		// Adds one 21×21 dp icon per service entry, chosen by comparing its code with
		// SERVICE_CODE[0] to [3]. A code that matches none still adds an ImageView with no image,
		// which takes up space.
		for (int i = 0; i < entities.get(position).service.size(); i++) {
			ImageView img = new ImageView(context);
			if (Constant.SERVICE_CODE[0]
					.equals(entities.get(position).service.get(i).code)) {
				img.setImageResource(R.drawable.item_pin);
			}
			if (Constant.SERVICE_CODE[1]
					.equals(entities.get(position).service.get(i).code)) {
				img.setImageResource(R.drawable.item_zhuan);
			}
			if (Constant.SERVICE_CODE[2]
					.equals(entities.get(position).service.get(i).code)) {
				img.setImageResource(R.drawable.item_dai);
			}
			if (Constant.SERVICE_CODE[3]
					.equals(entities.get(position).service.get(i).code)) {
				img.setImageResource(R.drawable.item_zu);
			}
			img.setPadding(3, 0, 3, 0);
			ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
					DensityUtil.dip2px(context, 21),
					DensityUtil.dip2px(context, 21));
			img.setLayoutParams(mParams);
			holder.can.setGravity(Gravity.CENTER_VERTICAL);
			holder.can.addView(img);
		}
		return convertView;
	}

	class ViewHolder {
		public RoundAngleImageView image;
		public TextView name;// 名字
		public TextView sex;// 性别和年龄
		public LinearLayout can;// 服务能力
		public ImageView car;// 车主
		public TextView desc;// 签名
		public TextView locate;// 位置
	}

}
