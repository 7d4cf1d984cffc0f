/*
 * Binds a flat list of CarbayAllEntity posts, one row per entry with no header, reusing recycled
 * rows through a ViewHolder kept in the view's tag. Each bind sets every view's visibility in both
 * branches and reattaches every listener, so a recycled row does not keep the previous post's
 * state or captured position. Follow, like and share taps become Handler messages, and delete or
 * unfollow taps build a CustomeDialog, all keyed by the row position. Avatar, comment and photo
 * taps start activities. The constructor's flag decides whether follow controls can appear at all.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.CarBayDiscussActivity;
import cn.obritra.carbaby.activity.CarbayDetailActivity;
import cn.obritra.carbaby.activity.PhotoShowActivity;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.model.CarbayAllEntity;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyGridView;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:列表的适配器
 */
public class CarbayListViewAdapter extends BaseAdapter{
	private Context context;
	private List<CarbayAllEntity> entities;
	private Handler handler;
	private BitmapUtils bitmapUtils;
	/**
	 * With flag 0 the follow controls are hidden on every row; other values show them on posts by
	 * other users.
	 */
	private int flag = 0 ;
	public CarbayListViewAdapter(Context context,int flag,List<CarbayAllEntity> entities,Handler handler){
		this.context = context;
		this.flag = flag;
		bitmapUtils = new BitmapUtils(context);
		this.entities = entities;
		this.handler = handler;
	}
	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		// Position maps straight to entities with no offset, so getItem and getItemId agree with
		// the handler messages' indices.
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parentView) {
		ViewHolder holder;
		// Only a fresh inflate looks up the child views; a recycled row gets them back from its
		// tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.carbay_item, null);
			holder.icon = (RoundAngleImageView) convertView.findViewById(R.id.carbay_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.carbay_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.carbay_item_time);
			holder.reduce = (ImageView) convertView.findViewById(R.id.carbay_item_reduce);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.carbay_item_grid);
			holder.textView = (TextView) convertView.findViewById(R.id.carbay_item_text);
			holder.share = (TextView) convertView.findViewById(R.id.carbay_item_share);
			holder.ok = (TextView) convertView.findViewById(R.id.carbay_item_ok);
			holder.commite = (TextView) convertView.findViewById(R.id.carbay_item_commite);
			holder.dellin = (LinearLayout) convertView.findViewById(R.id.carbay_item_dellin);
			holder.del = (TextView) convertView.findViewById(R.id.carbay_item_del);
			holder.yiguanzhu  = (TextView) convertView.findViewById(R.id.carbay_item_yiguanzhu);
			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder) convertView.getTag();
		}
		//判断是不是本人
		if(flag == 0 || ShareDataTool.getInfoClass(context).userId.equals(entities.get(position).userId)){
			holder.reduce.setVisibility(View.GONE);
			holder.yiguanzhu.setVisibility(View.GONE);
		}else{
			if(ToosUtils.isStringNotEmpty(entities.get(position).attention) && "0".equals(entities.get(position).attention)){
				holder.yiguanzhu.setVisibility(View.VISIBLE);
				holder.reduce.setVisibility(View.GONE);
			}else{
				holder.reduce.setVisibility(View.VISIBLE);
				holder.reduce.setImageResource(R.drawable.addbaby);
				holder.yiguanzhu.setVisibility(View.GONE);
			}
		}
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar opens CarbayDetailActivity for the post's author, passing only its
				// userId.
				Intent intent = new Intent(context,CarbayDetailActivity.class);
				intent.putExtra("userId", entities.get(position).userId);
				context.startActivity(intent);
			}
		});
		bitmapUtils.display(holder.icon, entities.get(position).icon);
		holder.name.setText(entities.get(position).nickname);
		holder.time.setText(entities.get(position).createDate);
		if(entities.get(position).modelPhotos!= null && entities.get(position).modelPhotos.size() != 0){
			holder.gridView.setVisibility(View.VISIBLE);
			// A grid adapter is built per bind only for a non-null, non-empty modelPhotos list;
			// otherwise the grid is hidden.
			CarbayGridViewAdapter adapter = new CarbayGridViewAdapter(context, entities.get(position).modelPhotos);
			holder.gridView.setAdapter(adapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int mposition, long id) {
					
					Intent intent = new Intent(context,PhotoShowActivity.class);
					intent.putExtra("position", mposition);
					Bundle bundle = new Bundle();
					// The Serializable cast holds only if the list's runtime class implements
					// Serializable.
					bundle.putSerializable("photo", (Serializable)entities.get(position).modelPhotos);
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}
			});
		}else{
			holder.gridView.setVisibility(View.GONE);
		}
		holder.textView.setText(entities.get(position).content);
		holder.share.setText(String.valueOf(entities.get(position).forwardAmount));
		holder.ok.setText(String.valueOf(entities.get(position).praiseAmount));
		holder.commite.setText(String.valueOf(entities.get(position).commentAmount));
		// Delete controls show only when delExtentOfPower is exactly 0.
		if(entities.get(position).delExtentOfPower == 0){
			holder.del.setVisibility(View.VISIBLE);
			holder.dellin.setVisibility(View.VISIBLE);
		}else{
			holder.del.setVisibility(View.GONE);
			holder.dellin.setVisibility(View.GONE);
		}
		
		holder.dellin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unused")
				CustomeDialog dialog = new CustomeDialog(context, handler, "确定删除该动态?", position, -1);
			}
		});
		
		holder.reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With flag 0 a confirmation dialog is built. Otherwise message 2000 is sent with
				// the whole entity in obj, whereas the detail header sends a userId under the same
				// code.
				if(flag ==0){
					@SuppressWarnings("unused")
					CustomeDialog dialog = new CustomeDialog(context, handler, "确定取消关注此模特？",position,-2);
				}else{
					Message message = new Message();
					message.what = 2000;
					message.obj = entities.get(position);
					handler.sendMessage(message);
				}
			}
		});
		
		
		holder.ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 2001;
				// obj is the row position, which is also the index into entities here.
				message.obj = position;
				handler.sendMessage(message);
			}
		});
		
		holder.commite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CarBayDiscussActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entities.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		
		// The checked icon is used only for praise equal to "0". Bounds are set first because
		// setCompoundDrawables draws the drawable with the bounds it already has.
		if(ToosUtils.isStringNotEmpty(entities.get(position).praise)){
			if("0".equals(entities.get(position).praise)){//点过赞了
				Drawable drawable= context.getResources().getDrawable(R.drawable.praise_checked);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.ok.setCompoundDrawables(drawable, null, null, null);
			}else{
				Drawable drawable= context.getResources().getDrawable(R.drawable.praise_normal);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.ok.setCompoundDrawables(drawable, null, null, null);
			}
		}else{
			Drawable drawable= context.getResources().getDrawable(R.drawable.praise_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.ok.setCompoundDrawables(drawable, null, null, null);
		}
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what  = 333;
				message.obj = position;
				handler.sendMessage(message);
			}
		});
		
		return convertView;
	}
	class ViewHolder{
		public RoundAngleImageView icon;
		public MyGridView gridView;
		public TextView name;
		public TextView time;
		public ImageView reduce;
		public TextView textView;
		public TextView ok;
		public TextView commite;
		public TextView share;
		public TextView del;
		public LinearLayout dellin;
		public TextView yiguanzhu;
	}
}
