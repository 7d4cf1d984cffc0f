/*
 * Backs a list whose first row is a profile header built from one CarbayInfoEntity. Every later
 * row shows one CarbayAllEntity post, so row n reads entities.get(n - 1). Follow, like, share and
 * edit taps become Message objects sent to the supplied Handler, with a user id or entity index in
 * obj. Comment and photo taps start activities directly. The flag picks between an edit-mode
 * header and a follow-button header, and the stored Info is compared with the header's userId to
 * decide whether the background can be long-pressed.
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
import cn.obritra.carbaby.activity.PhotoShowActivity;
import cn.obritra.carbaby.dialog.ChangeBackageDialog;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.model.CarbayAllEntity;
import cn.obritra.carbaby.model.CarbayInfoEntity;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyGridView;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class CarbayDetailListAdapter extends BaseAdapter{
	private Context context;
	private int width;
	private CarbayInfoEntity entity;
	private List<CarbayAllEntity> entities;
	private BitmapUtils bitmapUtils;
	/**
	 * Only the value 1 is tested: it selects the edit-mode header, and any other value gives the
	 * follow-button header.
	 */
	private int flag = 0;
	private Handler handler;
	/**
	 * Read once in the constructor; every header bind compares its userId against this stored
	 * object.
	 */
	private Info info;
	public CarbayDetailListAdapter(Context context,int width,CarbayInfoEntity entity,List<CarbayAllEntity> entities,Handler handler,int flag){
		this.context = context;
		this.width = width;
		this.entity = entity;
		this.entities = entities;
		bitmapUtils = new BitmapUtils(context);
		this.handler = handler;
		this.flag = flag;
		info = ShareDataTool.getInfoClass(context);
	}
	@Override
	public int getCount() {		
		// One extra row for the header; with an empty list the count is 1 and only the header
		// shows.
		return entities.size()+1;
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
	public View getView(final int position, View convertView, ViewGroup parentView) {
		if(position == 0){
			// The header is inflated fresh on every call and convertView is not reused for it, so
			// a recycled post row never becomes the header.
			convertView = View.inflate(context, R.layout.carbay_detail_head, null);
			ImageView imagebg = (ImageView) convertView.findViewById(R.id.carbay_detail_imagebg);
			TextView addfouce = (TextView) convertView.findViewById(R.id.carbay_detail_addfocus);
			RoundAngleImageView icon = (RoundAngleImageView) convertView.findViewById(R.id.carbay_detail_icon);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.carbay_detail_lin);
			TextView name = (TextView) convertView.findViewById(R.id.carbay_detail_name);
			TextView fouce = (TextView) convertView.findViewById(R.id.carbay_detail_fouce);
			TextView fans = (TextView) convertView.findViewById(R.id.carbay_detail_fans);
			TextView intro = (TextView) convertView.findViewById(R.id.carbay_detail_intro);
			ImageView toplin = (ImageView) convertView.findViewById(R.id.carbay_detail_toplin);
			ImageView bomlin = (ImageView) convertView.findViewById(R.id.carbay_detail_bomlin);
			TextView edit = (TextView) convertView.findViewById(R.id.carbay_detail_edit);
			ViewGroup.LayoutParams imageParams = imagebg.getLayoutParams();
			imageParams.width = width;
			// The background keeps a fixed 0.466 height-to-width ratio; for width 1080 the height
			// is (int) 503.28 = 503 px.
			imageParams.height = (int)(width*0.466);
			imagebg.setLayoutParams(imageParams);
			bitmapUtils.display(imagebg, entity.background);
			bitmapUtils.display(icon, entity.icon);
			name.setText(entity.nickname);
			LogManager.LogShow("------", entity.nickname+"-------", 112);
			// An attention of "0" gets the unfollow label and anything else, null included, gets
			// the follow label; the click listener below uses the same test to choose message 2003
			// or 2000.
			if("0".equals(entity.attention)){
				addfouce.setText("取消关注");
			}else{
				addfouce.setText("加关注");
			}
			fouce.setText(entity.favoriteNum+"关注");
			fans.setText(entity.fansNum+"粉丝");
			intro.setText(entity.description);
			
			edit.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(1004);
				}
			});
			
			addfouce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					if("0".equals(entity.attention)){
						message.what = 2003;
					}else{
						message.what = 2000;
					}
					// Here obj carries the header's userId, not a row index.
					message.obj = entity.userId;
					handler.sendMessage(message);
				}
			});
			
			
			// Only the owner of the shown profile gets a long-press handler, which builds a
			// ChangeBackageDialog with the shared handler; onLongClick returns false, so the press
			// is reported as not consumed.
			if(info.userId.equals(entity.userId)){
				imagebg.setLongClickable(true);
				imagebg.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						@SuppressWarnings("unused")
						ChangeBackageDialog dialog = new ChangeBackageDialog(context, handler);
						return false;
					}
				});
			}else{
				imagebg.setLongClickable(false);
			}
			// With flag 1 the two divider images and the edit button show and the follow button is
			// hidden; other values do the reverse, and the dividers stay INVISIBLE so they still
			// take up space.
			if(flag == 1){
				
				toplin.setVisibility(View.VISIBLE);
				bomlin.setVisibility(View.VISIBLE);
				edit.setVisibility(View.VISIBLE);
				addfouce.setVisibility(View.GONE);
			}else{
				toplin.setVisibility(View.INVISIBLE);
				bomlin.setVisibility(View.INVISIBLE);
				edit.setVisibility(View.GONE);
				addfouce.setVisibility(View.VISIBLE);
			}
		}else{
			ViewHolder holder;
			// convertView is cleared, so every post row is inflated and its ViewHolder built anew
			// rather than taken from a recycled row.
			convertView = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.carbay_detail_item,null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.carbay_detail_item_time);
				holder.gridView = (MyGridView) convertView.findViewById(R.id.carbay_detail_item_grid);
				holder.intro = (TextView) convertView.findViewById(R.id.carbay_detail_item_text);
				holder.share = (TextView) convertView.findViewById(R.id.carbay_detail_item_share);
				holder.ok = (TextView) convertView.findViewById(R.id.carbay_detail_item_ok);
				holder.comment = (TextView) convertView.findViewById(R.id.carbay_detail_item_commite);
				holder.dellin = (LinearLayout) convertView.findViewById(R.id.carbay_detail_item_dellin);
				holder.del = (TextView) convertView.findViewById(R.id.carbay_detail_item_del);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Post rows are offset by one: row position p shows entities.get(p - 1), and every
			// listener below captures that same index.
			holder.time.setText("发布时间："+entities.get(position-1).createDate);
			holder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 333;
					// obj is the index into entities (position - 1), not the list row position.
					message.obj = position-1;
					handler.sendMessage(message);
				}
			});
			
			// The photo grid shows only for a non-null, non-empty modelPhotos list, and a new
			// CarbayGridViewAdapter is made on each bind.
			if(entities.get(position-1).modelPhotos!= null && entities.get(position-1).modelPhotos.size() != 0){
				holder.gridView.setVisibility(View.VISIBLE);
				CarbayGridViewAdapter adapter = new CarbayGridViewAdapter(context, entities.get(position-1).modelPhotos);
				holder.gridView.setAdapter(adapter);
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int mposition, long id) {
						
						Intent intent = new Intent(context,PhotoShowActivity.class);
						// The tapped photo index goes in "position" and the whole list in "photo";
						// the Serializable cast succeeds only if the list's runtime class
						// implements Serializable.
						intent.putExtra("position", mposition);
						Bundle bundle = new Bundle();
						bundle.putSerializable("photo", (Serializable)entities.get(position-1).modelPhotos);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
			}else{
				holder.gridView.setVisibility(View.GONE);
			}
			holder.intro.setText(entities.get(position-1).content);
			holder.share.setText(String.valueOf(entities.get(position-1).forwardAmount));
			holder.ok.setText(String.valueOf(entities.get(position-1).praiseAmount));
			holder.comment.setText(String.valueOf(entities.get(position-1).commentAmount));
			// A delExtentOfPower of exactly 0 shows the delete controls; every other value hides
			// both.
			if(entities.get(position-1).delExtentOfPower == 0){
				holder.del.setVisibility(View.VISIBLE);
				holder.dellin.setVisibility(View.VISIBLE);
			}else{
				holder.del.setVisibility(View.GONE);
				holder.dellin.setVisibility(View.GONE);

			}
			
			holder.dellin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a CustomeDialog with the handler, the prompt, the entity index and -1
					// as its last argument.
					@SuppressWarnings("unused")
					CustomeDialog dialog = new CustomeDialog(context, handler, "确定删除该动态?", position-1, -1);
				}
			});
			
			
			// The checked icon is used only when praise is a non-empty string equal to "0"; empty,
			// null or any other value falls back to praise_normal.
			if(ToosUtils.isStringNotEmpty(entities.get(position-1).praise)){
				if("0".equals(entities.get(position-1).praise)){//点过赞了
					Drawable drawable= context.getResources().getDrawable(R.drawable.praise_checked);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first; without this the icon would have empty bounds and
					// not appear.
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
			
			holder.ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 2001;
					message.obj = position-1;
					handler.sendMessage(message);
				}
			});
			
			holder.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The comment screen gets the whole post entity under "entity" rather than an
					// index.
					Intent intent = new Intent(context,CarBayDiscussActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", entities.get(position-1));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Holds the post row's views; the header row keeps none.
	 */
	class ViewHolder{
		public TextView time;
		public TextView intro;
		public TextView share;
		public TextView ok;
		public TextView comment;
		public TextView del;
		public MyGridView gridView;
		public LinearLayout dellin;
	}

}
