/*
 * Binds a caller-owned list of AddFriendEntity to rows with avatar, name and a check box tied to
 * each entity's flag. The selection is stored in the entities themselves, so the caller reads flag
 * from its own list once the user is done. getPositionForSection lets an index bar jump to the
 * first friend of a letter. It relies on the list being sorted by code, as the letter headers do.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.AddFriendEntity;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import cn.obritra.carbaby.view.sortlistview.SortLetters;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 选择车队成员的好友列表：列表已按首字母排序，每组第一条显示字母头；
 * 勾选框显示并切换好友的flag（是否选中），点击整行也可切换
 */
public class AddConstantFridAdapter extends BaseAdapter {

	private Context context;
	private List<AddFriendEntity> entities;
	private BitmapUtils bitmapUtils;

	public AddConstantFridAdapter(Context context, List<AddFriendEntity> entities) {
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.addconstant_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.addconstant_item_letter);
			holder.row = convertView.findViewById(R.id.addconstant_item_row);
			holder.image = (RoundAngleImageView) convertView.findViewById(R.id.addconstant_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.addconstant_item_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.addconstant_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AddFriendEntity entity = entities.get(position);
		// 该组的第一条显示字母头
		String letter = SortLetters.getLetter(entity.code);
		// A header shows at position 0, or when this row's letter differs from the previous row's.
		// For example, codes giving A, A, B put headers on rows 0 and 2 only.
		if (position == 0 || !letter.equals(SortLetters.getLetter(entities.get(position - 1).code))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		// The placeholder is set before the async load, so a reused row does not keep showing the
		// previous friend's avatar.
		holder.image.setImageDrawable(new ColorDrawable(0xffe5e5e5));
		bitmapUtils.display(holder.image, entity.icon);
		// The remark name wins over the nickname whenever it is non-empty.
		if (ToosUtils.isStringNotEmpty(entity.friendsToMeRemarkName)) {
			holder.name.setText(entity.friendsToMeRemarkName);
		} else {
			holder.name.setText(entity.nickname);
		}
		// Set on every bind, because a reused row still carries the previous friend's check state.
		holder.check.setChecked(entity.flag);
		// 监听每次重新设置，复用的行改的是当前这条好友
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself by the time of the click, so its new state is
				// copied into flag.
				entity.flag = holder.check.isChecked();
			}
		});
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row taps flip flag and mirror it into the box, keeping the box and the entity in
				// step.
				entity.flag = !entity.flag;
				holder.check.setChecked(entity.flag);
			}
		});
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
		public View row;
		public RoundAngleImageView image;
		public TextView name;
		public CheckBox check;
	}
}
