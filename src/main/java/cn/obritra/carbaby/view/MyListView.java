/*
 * A ListView that measures with an AT_MOST height of Integer.MAX_VALUE >> 2, so it takes the
 * height of all its rows and lets an outer scroll view scroll.
 */
package cn.obritra.carbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView：按全部内容测量高度，不再自己滚动
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给足，使所有条目都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift keeps the size inside MeasureSpec's 30 size bits; a larger value would corrupt
		// the mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
