/*
 * Shows the friend list grouped by first letter, one row per FriendDB, with avatar and display
 * name. Rows reuse recycled views through a ViewHolder tag; the header letter comes from
 * SortLetters on each code and is shown only where it differs from the previous row's letter.
 * getPositionForSection maps a section to a row index through the same code field, so headers and
 * section jumps stay consistent.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import cn.obritra.carbaby.view.sortlistview.SortLetters;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 通讯录好友列表：列表已按首字母排序，每组第一条显示字母头；显示头像和备注（没有备注显示昵称）
 */
public class ConstantFridAdapter extends BaseAdapter {

	private Context context;
	private List<FriendDB> entities;
	private BitmapUtils bitmapUtils;

	public ConstantFridAdapter(Context context, List<FriendDB> entities) {
		this.context = context;
		this.entities = entities;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// entities must be non-null.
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
			convertView = View.inflate(context, R.layout.constant_frid_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.constant_frid_item_letter);
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.constant_frid_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.constant_frid_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendDB entity = entities.get(position);
		// 该组的第一条显示字母头
		String letter = SortLetters.getLetter(entity.code);
		// Position 0 always opens a group; when the letter repeats, a recycled row must have its
		// header hidden again.
		if (position == 0 || !letter.equals(SortLetters.getLetter(entities.get(position - 1).code))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		// Placeholder first, so a recycled row never briefly shows another friend's avatar while
		// the new one loads.
		holder.image.setImageDrawable(new ColorDrawable(0xffe5e5e5));
		bitmapUtils.display(holder.image, entity.icon);
		// The remark name this user set for the friend wins; the nickname is the fallback when
		// that remark is empty.
		if (ToosUtils.isStringNotEmpty(entity.friendsToMeRemarkName)) {
			holder.name.setText(entity.friendsToMeRemarkName);
		} else {
			holder.name.setText(entity.nickname);
		}
		return convertView;
	}

	/**
	 * 首字母对应的第一条的位置，没有该字母时返回-1
	 */
	public int getPositionForSection(int section) {
		return SortLetters.getPositionForSection(entities, e -> e.code, section);
	}


	class ViewHolder {
		public TextView letter;
		public RoundAngleImageView image;
		public TextView name;
	}
}
