/*
 * Feeds a ListView with a search header row followed by one row per found user, and forwards user
 * actions to the owning screen's Handler instead of acting on them itself. Row 0 is always the
 * header built from search_friends_head, and every later row shows entities[position-1], so the
 * count is one more than the list size. Pressing the search icon posts what=1001 with the keyword,
 * and pressing a row's join view posts what=1000 with the entity index. The adapter keeps the
 * caller's list object rather than a copy, so rows show whatever that list holds when each view is
 * built.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.SerchFridsEntity;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 查找好友列表数据适配器
 */
public class SearchFridsAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<SerchFridsEntity> entities;

	/**
	 * Receives every user action from this adapter; the messages are sent from click listeners on
	 * the UI thread and delivered through this handler's looper.
	 */
	private Handler handler;
	
	/**
	 * One image loader, created once per adapter and shared by every row.
	 */
	private BitmapUtils bitmapUtils;
	
	


	public SearchFridsAdapter(Context context,
			List<SerchFridsEntity> entities,Handler handler) {
		super();
		this.context = context;
		this.entities = entities;
		this.handler = handler;
		bitmapUtils = new BitmapUtils(context);

	}

	/**
	 * One extra row for the header: an empty result list still yields 1, so the search box always
	 * shows, and 3 results give 4 rows.
	 */
	@Override
	public int getCount() {
		return entities.size()+1;
	}

	/**
	 * Rows are read straight from entities inside getView, not through this method or getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		// The header is inflated fresh on every call, and any convertView passed in is ignored for
		// it.
		if (position==0) {
			
			convertView = View.inflate(context, R.layout.search_friends_head, null);
			
			final EditText serchtext = (EditText) convertView.findViewById(R.id.scarfrid_head_key);
			ImageView serch = (ImageView) convertView.findViewById(R.id.scarfrid_head_ser);
			serch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Empty input never reaches the handler; the user gets a toast instead.
					if (ToosUtils.isTextNotEmpty(serchtext)) {
						String keyword = ToosUtils.getTextContent(serchtext);
						Message message = new Message();
						// The owner tells a search request apart from a join request by this code,
						// 1001 versus 1000, with the keyword string in obj.
						message.what = 1001;
						message.obj = keyword;
						handler.sendMessage(message);
					}else{
						
						ToastUtils.displayShortToast(context, "请输入要查找的好友信息");
					}
				}
			});
			
		}else{

			// 列表头与条目布局不同，条目视图不复用
			convertView = null;
			if (null == convertView) {

				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.searchfrids_item, null);
				holder.image = (RoundAngleImageView) convertView.findViewById(R.id.serfrids_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.serfrids_item_name);
				holder.sex = (TextView) convertView.findViewById(R.id.serfrids_item_sex);
				holder.can = (LinearLayout) convertView.findViewById(R.id.serfrids_item_can);
				holder.car = (ImageView) convertView.findViewById(R.id.serfrids_item_car);
				holder.desc = (TextView) convertView.findViewById(R.id.serfrids_item_desc);
				holder.join = (TextView) convertView.findViewById(R.id.serfrids_item_join);

				convertView.setTag(holder);
			}else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are offset by one because of the header, so position 2 reads entities.get(1).
			// With an empty icon string the layout's default image stays.
			if (ToosUtils.isStringNotEmpty(entities.get(position-1).icon)) {

				bitmapUtils.display(holder.image, entities.get(position-1).icon);
			}
			
			holder.name.setText(entities.get(position-1).nickname);
			
			// Any sex value other than SEX_MAN takes the women styling. The badge shows the age
			// with the gender icon drawn to its right, sized in dp through DensityUtil, while the
			// padding values of 5 are raw pixels.
			if (entities.get(position-1).sex==Constant.SEX_MAN) {
				
				holder.sex.setBackgroundResource(R.drawable.nearbay_man_bg);
				Drawable drawable = context.getResources().getDrawable(R.drawable.nearbay_item_man);
				drawable.setBounds(0, 0, DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 13));
				holder.sex.setCompoundDrawables(null, null, drawable, null);
				holder.sex.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
				holder.sex.setText(String.valueOf(entities.get(position-1).age));
				holder.sex.setPadding(5, 0, 5, 0);
			}else{
				
				holder.sex.setBackgroundResource(R.drawable.nearbay_women_bg);
				Drawable drawable = context.getResources().getDrawable(R.drawable.nearbay_item_women);
				drawable.setBounds(0, 0, DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 14));
				holder.sex.setCompoundDrawables(null, null, drawable, null);
				holder.sex.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
				holder.sex.setText(String.valueOf(entities.get(position-1).age));
				holder.sex.setPadding(5, 0, 5, 0);
				
			}
			
			// Service icons are rebuilt from scratch on each bind, so the container holds exactly
			// one icon per service entry.
			holder.can.removeAllViews();
			if (null!=entities.get(position-1).service&&entities.get(position-1).service.size()!=0) {
				
				for (int i = 0; i < entities.get(position-1).service.size(); i++) {
					
					// Each service gets a 25dp square icon. The four ifs are checked separately,
					// and a code matching none of SERVICE_CODE[0..3] still adds an image view with
					// no picture.
					ImageView imageView = new ImageView(context);
					if (Constant.SERVICE_CODE[0].equals(entities.get(position-1).service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_pin);
					}
					if (Constant.SERVICE_CODE[1].equals(entities.get(position-1).service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_zhuan);
					}
					if (Constant.SERVICE_CODE[2].equals(entities.get(position-1).service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_dai);
					}
					if (Constant.SERVICE_CODE[3].equals(entities.get(position-1).service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_zu);
					}
					imageView.setPadding(5, 2, 5, 2);
					ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 25),DensityUtil.dip2px(context, 25));
					imageView.setLayoutParams(mParams);
					holder.can.setGravity(Gravity.CENTER_VERTICAL);
					holder.can.addView(imageView);

				}
			}
			
			// carOwner values outside the three constants leave the car icon as the layout defines
			// it.
			if (entities.get(position-1).carOwner==Constant.CAR_NO) {
				
				holder.car.setVisibility(View.INVISIBLE);
			}else if (Constant.CAR_NOCAR==entities.get(position-1).carOwner) {
				
				holder.car.setVisibility(View.VISIBLE);
				holder.car.setImageResource(R.drawable.nearbay_item_hcar);
			}else if (Constant.CAR_CAR==entities.get(position-1).carOwner) {
				
				holder.car.setVisibility(View.VISIBLE);
				holder.car.setImageResource(R.drawable.nearbay_item_car);
			}
			
			// With an empty signature the desc view keeps the layout's text.
			if (ToosUtils.isStringNotEmpty(entities.get(position-1).signature)) {
				
				holder.desc.setText(entities.get(position-1).signature);
		
			}
			
			// position is final so the listener captures it; the message carries position-1, the
			// index into entities, boxed as an Integer in obj.
			holder.join.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Message message = new Message();
					message.what = 1000;
					message.obj = position-1;
					handler.sendMessage(message);
				}
			});
			
		}

		return convertView;
	}

	/**
	 * Holds a row's child views in the row's tag so a tagged row can be bound without repeating
	 * the findViewById lookups.
	 */
	class ViewHolder{
		
		public RoundAngleImageView image;
		public TextView name;
		public TextView sex;
		public LinearLayout can;
		public ImageView car;
		public TextView desc;
		public TextView join;
		
	}

}
