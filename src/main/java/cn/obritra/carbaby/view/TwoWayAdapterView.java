/*
 * An abstract horizontally scrolling base that holds one item-click listener for its subclasses.
 * Subclasses build children from the adapter in setAdapter and call performItemClick when a child
 * is tapped.
 */
package cn.obritra.carbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的适配器视图基类：子视图由适配器提供，点击条目时回调OnItemClickListener
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

	/** 条目点击监听 */
	public interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置适配器，按适配器的数据生成子视图 */
	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** 条目被点击：有监听时回调，返回是否处理 */
	protected boolean performItemClick(View view, int position, long id) {
		// Returns false when there is no listener, so a subclass can tell the tap went unhandled.
		if (onItemClickListener == null) {
			return false;
		}
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
