/*
 * Shows car models grouped under letter headers, one row per CarEntity with logo and name. Each
 * row reuses a recycled view via a ViewHolder, decides its header by comparing
 * SortLetters.getLetter of its code with the previous row's, and loads the logo with BitmapUtils.
 * getPositionForSection maps a section to the first matching row through the same code field.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.CarEntity;

import cn.obritra.carbaby.view.sortlistview.SortLetters;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 车型列表：列表已按首字母排序，每组第一条显示字母头；显示车标和车型名
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	private List<CarEntity> entities;
	private BitmapUtils bitmapUtils;

	public SortAdapter(Context context, List<CarEntity> entities) {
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
			convertView = View.inflate(context, R.layout.sort_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.sort_item_letter);
			holder.logo = (ImageView) convertView.findViewById(R.id.sort_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.sort_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarEntity entity = entities.get(position);
		// 该组的第一条显示字母头
		String letter = SortLetters.getLetter(entity.code);
		// With letters B, B, C the headers appear at positions 0 and 2; the else branch hides
		// headers left visible on recycled views.
		if (position == 0 || !letter.equals(SortLetters.getLetter(entities.get(position - 1).code))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		// Clearing to null rather than a placeholder color leaves the logo blank until BitmapUtils
		// has loaded it, instead of showing the previous row's logo.
		holder.logo.setImageDrawable(null);
		bitmapUtils.display(holder.logo, entity.logo);
		holder.name.setText(entity.name);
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
		public ImageView logo;
		public TextView name;
	}
}
