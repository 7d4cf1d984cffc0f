/*
 * Lists the messages of one chat conversation as friend-application rows. Each message is turned
 * into a FriendAppEntity by ToosUtils.getAppFriend. Rows where that yields null are hidden; the
 * others show avatar, nickname, a gender badge with age, a car badge and one icon per service. The
 * row button posts a Message with what 60, the row position and the applicant id to the Handler
 * passed in, so its owner does the actual handling. The flag given at construction only decides
 * the button text.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.FriendAppEntity;
import cn.obritra.carbaby.model.MessageEntity;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

public class FriendReqAdapter extends BaseAdapter{
	private Context context;
	private MessageEntity entity;
	private BitmapUtils bitmapUtils;
	private Gson gson;
	private Handler handler;
	/**
	 * When 1 the button reads "同意"; any other value gives "确认".
	 */
	private int flag;
	
	public FriendReqAdapter(Context context,MessageEntity entity,Handler handler,int flag) {
		this.context = context;
		this.entity = entity;
		this.handler = handler;
		this.flag = flag;
		gson = new Gson();
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		// Row count and items both come from entity.conversation, so a message added to that
		// conversation shows once the adapter is told to refresh.
		return entity.conversation.getMsgCount();
	}

	@Override
	public Object getItem(int position) {
		return entity.conversation.getAllMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView = View.inflate(context, R.layout.person_fridreq_item, null);
			holder = new ViewHolder();
			holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.fridreq_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.fridreq_item_name);
			holder.sex = (TextView) convertView.findViewById(R.id.fridreq_item_sex);
			holder.can = (LinearLayout) convertView.findViewById(R.id.fridreq_item_can);
			holder.car = (ImageView) convertView.findViewById(R.id.fridreq_item_car);
			holder.ok = (TextView) convertView.findViewById(R.id.fridreq_item_ok);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		gson = new Gson();
		// Position indexes straight into getAllMessages, so it must stay below the conversation's
		// message count.
		final EMMessage message = entity.conversation.getAllMessages().get(position);
		final FriendAppEntity appEntity;
		appEntity = ToosUtils.getAppFriend(message);
		LogManager.LogShow("aaaaa", String.valueOf(appEntity), 112);
		
		// 读不出申请人的消息：行不显示，复用的行不留上一个用户的资料和按钮
		convertView.setVisibility(appEntity != null ? View.VISIBLE : View.INVISIBLE);
		if (appEntity!=null) {
			// Clearing the drawable first stops a recycled row from showing the previous user's
			// avatar while the new one loads.
			holder.imageView.setImageDrawable(null);
			bitmapUtils.display(holder.imageView,appEntity.icon);
			holder.name.setText(appEntity.nickname);
			// Any sex value other than Constant.SEX_MAN gets the women badge. Both branches size
			// the icon at 6 by 10 dp and pad the text by 3 px on the left and right.
			if (appEntity.sex == Constant.SEX_MAN) {
				holder.sex.setBackgroundResource(R.drawable.nearbay_man_bg);
				Drawable drawable = context.getResources().getDrawable(R.drawable.nearbay_item_man);
				drawable.setBounds(0, 0, DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 10));
				holder.sex.setCompoundDrawables(null, null, drawable, null);
				holder.sex.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
				holder.sex.setText(String.valueOf(appEntity.age));
				holder.sex.setPadding(3,0,3,0);
			} else {
				holder.sex.setBackgroundResource(R.drawable.nearbay_women_bg);
				Drawable drawable = context.getResources().getDrawable(R.drawable.nearbay_item_women);
				drawable.setBounds(0, 0, DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 10));
				holder.sex.setCompoundDrawables(null, null, drawable, null);
				holder.sex.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
				holder.sex.setText(String.valueOf(appEntity.age));
				holder.sex.setPadding(3,0,3,0);
			}
			// A carOwner value that matches none of the three constants leaves the car badge as
			// the recycled row last set it.
			if (appEntity.carOwner == Constant.CAR_NO) {
				holder.car.setVisibility(View.INVISIBLE);
			} else if (Constant.CAR_NOCAR == appEntity.carOwner) {
				holder.car.setVisibility(View.VISIBLE);
				holder.car.setImageResource(R.drawable.nearbay_item_hcar);
			} else if (Constant.CAR_CAR == appEntity.carOwner) {
				holder.car.setVisibility(View.VISIBLE);
				holder.car.setImageResource(R.drawable.nearbay_item_car);
			}
			// 服务
			holder.can.removeAllViews();
			if (appEntity.service != null && appEntity.service.size() != 0) {
				for (int i = 0; i < appEntity.service.size(); i++) {
					ImageView imageView = new ImageView(context);
					// Each code is checked against the first four entries of
					// Constant.SERVICE_CODE. A code that matches none of them still adds a blank
					// 21 by 21 dp image.
					if (Constant.SERVICE_CODE[0].equals(appEntity.service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_pin);
					}
					if (Constant.SERVICE_CODE[1].equals(appEntity.service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_zhuan);
					}
					if (Constant.SERVICE_CODE[2].equals(appEntity.service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_dai);
					}
					if (Constant.SERVICE_CODE[3].equals(appEntity.service.get(i).code)) {
						imageView.setImageResource(R.drawable.item_zu);
					}
					imageView.setPadding(3,0, 3, 0);
					ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
							DensityUtil.dip2px(context, 21), DensityUtil.dip2px(context, 21));
					imageView.setLayoutParams(mParams);
					holder.can.setGravity(Gravity.CENTER_VERTICAL);
					holder.can.addView(imageView);
				}
			}
			// The button is shown and enabled again on every bind, whatever state the recycled
			// row's button was left in.
			holder.ok.setVisibility(View.VISIBLE);
			holder.ok.setEnabled(true);
			if (flag==1) {
				holder.ok.setText("同意");
			} else {
				holder.ok.setText("确认");
			}
			holder.ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Handler receives what 60, arg1 holding the row position and obj holding
					// the applyUserId captured when the row was bound.
					Message message = new Message();
					message.what = 60;
					message.arg1 = position;
					message.obj = appEntity.applyUserId;
					handler.sendMessage(message);
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		public RoundAngleImageView imageView;
		public TextView name;
		public TextView sex;
		public LinearLayout can;
		public ImageView car;
		public TextView ok;
	}
}
