/*
 * Shows the blocked users as avatar and name rows, and reports remove taps to the owner's Handler
 * instead of changing the list itself. The list is held by reference, so any removal the owner
 * makes appears after notifyDataSetChanged.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.BlackEntity;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 黑名单列表：头像、备注（没有备注显示昵称）、移除按钮
 * 点击移除发送 what 40，arg1 为该条在列表中的下标
 */
public class BlackListAdapter extends BaseAdapter {

	private Context context;
	private List<BlackEntity> entities;
	private Handler handler;
	private BitmapUtils bitmapUtils;

	public BlackListAdapter(Context context, List<BlackEntity> entities, Handler handler) {
		this.context = context;
		this.entities = entities;
		this.handler = handler;
		// BitmapUtils loads and caches the avatars shown in each row.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.blacklist_item, null);
			holder = new ViewHolder();
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.blacklist_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.blacklist_item_name);
			holder.remove = (TextView) convertView.findViewById(R.id.blacklist_item_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BlackEntity entity = entities.get(position);
		// The placeholder goes in first, so a reused row does not show the previous user's avatar
		// while the new one loads.
		holder.image.setImageDrawable(new ColorDrawable(0xffe5e5e5));
		bitmapUtils.display(holder.image, entity.icon);
		if (ToosUtils.isStringNotEmpty(entity.remarkName)) {
			holder.name.setText(entity.remarkName);
		} else {
			holder.name.setText(entity.nickname);
		}
		// 监听每次重新设置，复用的行移除的是当前这一条
		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh Message is built per tap. arg1 is the position captured at bind time,
				// which points at the right entry only while the list is unchanged since the last
				// refresh.
				Message message = new Message();
				message.what = 40;
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public RoundAngleImageView image;
		public TextView name;
		public TextView remove;
	}
}
