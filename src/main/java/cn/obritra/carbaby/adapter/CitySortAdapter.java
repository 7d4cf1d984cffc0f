/*
 * Shows an alphabetically grouped city list, one row per CityEntity. Rows reuse recycled views
 * through a ViewHolder; each row compares the letter SortLetters derives from its code with the
 * previous row's letter to decide whether to show a group header, and getPositionForSection maps a
 * section to a row position through SortLetters on the same code field.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.CityEntity;
import cn.obritra.carbaby.view.sortlistview.SortLetters;

import java.util.List;

/**
 * 违章查询城市列表：列表已按首字母排序，每组第一条显示字母头；显示城市名
 */
public class CitySortAdapter extends BaseAdapter {

	private Context context;
	private List<CityEntity> entities;

	public CitySortAdapter(Context context, List<CityEntity> entities) {
		this.context = context;
		this.entities = entities;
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
			convertView = View.inflate(context, R.layout.city_sort_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.city_sort_item_letter);
			holder.name = (TextView) convertView.findViewById(R.id.city_sort_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityEntity entity = entities.get(position);
		// 该组的第一条显示字母头
		String letter = SortLetters.getLetter(entity.code);
		// With codes whose letters run A, A, B, rows 0 and 2 show headers and row 1 hides it; GONE
		// must be set explicitly because a recycled view may still have its header visible.
		if (position == 0 || !letter.equals(SortLetters.getLetter(entities.get(position - 1).code))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(entity.cityName);
		return convertView;
	}

	/**
	 * 首字母对应的第一条的位置，没有该字母时返回-1
	 */
	public int getPositionForSection(int section) {
		// The lambda tells SortLetters to group by each entity's code field, the same field
		// getView uses for headers.
		return SortLetters.getPositionForSection(entities, e -> e.code, section);
	}


	class ViewHolder {
		public TextView letter;
		public TextView name;
	}
}
