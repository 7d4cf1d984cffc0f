/*
 * Lays out every adapter item side by side in one horizontal LinearLayout inside the scroll view.
 * setAdapter moves the data observer from the old adapter to the new one and builds the cells.
 * Each later change or invalidation rebuilds all of them through fillViews.
 */
package cn.obritra.carbaby.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的单行网格：适配器的每一项是一个格子，从左到右排列；
 * 数据变化（notifyDataSetChanged）时重新生成全部格子
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	/** 放格子的横向容器（HorizontalScrollView只能有一个直接子视图） */
	private LinearLayout row;
	private ListAdapter adapter;

	/**
	 * Registered only with the current adapter, so changes in a replaced adapter no longer rebuild
	 * this view.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is unregistered first so it is never attached to two adapters.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	/** 按适配器当前数据重新生成格子 */
	private void fillViews() {
		// Old cells are always removed, so a null adapter leaves an empty row.
		row.removeAllViews();
		final ListAdapter adapter = this.adapter;
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so no old cell is offered for reuse on a rebuild.
			final View child = adapter.getView(position, null, row);
			// Disabled items get no click listener, so tapping them reports nothing.
			if (adapter.isEnabled(position)) {
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the adapter and position captured at build time; the next rebuild
						// replaces these listeners.
						performItemClick(child, position, adapter.getItemId(position));
					}
				});
			}
			// 格子自身没有布局参数时按内容大小排列
			row.addView(child);
		}
	}
}
