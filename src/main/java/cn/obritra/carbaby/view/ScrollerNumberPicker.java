/*
 * A custom-drawn vertical picker: the selected index sits in the center row, and a pixel offset
 * shifts every row during a drag. Movement past the touch slop adds to the offset, and
 * normalizeOffset turns each half row of offset into a change of selection, reporting selecting
 * each time. A tap picks the row under the finger instead. On release or cancel, endScroll zeroes
 * the offset and reports endSelect. Row height becomes the view height divided by five once the
 * view is sized, and text size and fading follow from it.
 */
package cn.obritra.carbaby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import cn.obritra.carbaby.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 竖向滚动选择器：中间一行为当前选中项，上下各显示两项；
 * 上下拖动切换选中项（拖动中回调selecting），松手后回调endSelect；点击上下的项直接选中它
 */
public class ScrollerNumberPicker extends View {

	/** 选择监听 */
	public interface OnSelectListener {
		/** 选择结束（松手） */
		void endSelect(int id, String text);

		/** 拖动中选中项改变 */
		void selecting(int id, String text);
	}

	/** 同时显示的行数（奇数，中间一行为选中项） */
	private static final int SHOW_COUNT = 5;

	/**
	 * Never null, because setData replaces a null argument with an empty list; the list passed in
	 * is stored as is.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	/** 选中项下标 */
	private int selected = 0;
	/** 拖动偏移（像素，向下为正） */
	private float offset = 0;
	private float lastY;
	private float downY;
	/**
	 * Stays false until the finger passes touchSlop, which decides between a tap and a drag on
	 * release.
	 */
	private boolean moved;
	private int touchSlop;

	/**
	 * Starts at 40dp and is replaced by height / 5 once the view is sized.
	 */
	private int itemHeight;
	private Paint selectPaint;
	private Paint normalPaint;
	private Paint linePaint;

	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemHeight = DensityUtil.dip2px(context, 40);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectPaint.setColor(0xff333333);
		selectPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setColor(0xff999999);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(Math.max(1, DensityUtil.dip2px(context, 1)));
	}

	/** 设置选项 */
	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		// Clamps selected into the new list; an empty list leaves it at 0, and getSelected then
		// reports -1.
		if (selected >= this.data.size()) {
			selected = Math.max(0, this.data.size() - 1);
		}
		offset = 0;
		invalidate();
	}

	/** 设置默认选中项下标（超出范围时取最近的一项） */
	public void setDefault(int index) {
		if (data.isEmpty()) {
			selected = 0;
		} else {
			selected = Math.max(0, Math.min(index, data.size() - 1));
		}
		offset = 0;
		invalidate();
	}

	/** 当前选中项下标，没有选项时为-1 */
	public int getSelected() {
		return data.isEmpty() ? -1 : selected;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultWidth = DensityUtil.dip2px(getContext(), 80);
		int width = resolveSize(defaultWidth, widthMeasureSpec);
		// Wraps content at five rows, so 40dp rows at density 2 ask for 400px.
		int height = resolveSize(itemHeight * SHOW_COUNT, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) {
			// Integer division: a 203px view gives 40px rows, leaving 3px unused.
			itemHeight = h / SHOW_COUNT;
		}
		// Text sizes scale with row height; a 40px row gives 22px selected text and about 16.8px
		// other text.
		selectPaint.setTextSize(itemHeight * 0.55f);
		normalPaint.setTextSize(itemHeight * 0.42f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight <= 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 选中框的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// half is 3, one more than the two visible rows on each side, so a row that enters the
		// view during a drag is already drawn.
		int half = SHOW_COUNT / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			// Row i sits i rows from the center plus the drag offset, so a positive offset moves
			// every row down.
			float y = centerY + i * itemHeight + offset;
			// 离中间越远越淡
			float distance = Math.abs(y - centerY) / itemHeight;
			// Any row within half a row of the center gets the selected style, so the row about to
			// be selected changes style during the drag.
			Paint paint = distance < 0.5f ? selectPaint : normalPaint;
			// Alpha drops 30% per row with a 20% floor: distance 0 gives 255, 1 gives 178, 2 gives
			// 102 and 3 gives 51.
			int alpha = (int) (255 * Math.max(0.2f, 1f - distance * 0.3f));
			paint.setAlpha(alpha);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Centers the text vertically on y; ascent is negative, so the baseline lands half the
			// glyph height below y.
			float baseline = y - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(String.valueOf(data.get(index)), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty() || itemHeight <= 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downY = lastY = event.getY();
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
				moved = true;
			}
			if (moved) {
				// The offset follows the finger; lastY is updated on each move so only the new
				// distance is added.
				offset += event.getY() - lastY;
				lastY = event.getY();
				normalizeOffset();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// 点击：选中被点的那一行
				int step = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				int index = Math.max(0, Math.min(selected + step, data.size() - 1));
				if (index != selected) {
					selected = index;
					reportSelecting();
				}
			}
			// Every release reaches here, so endSelect fires after taps too, even when the
			// selection did not change.
			endScroll();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endScroll();
			return true;
		default:
			return true;
		}
	}

	/** 偏移超过半行时切换选中项；两端不能再拖 */
	private void normalizeOffset() {
		// With 40px rows, an offset of 50 selects the previous item and leaves 10; a fast move can
		// pass several rows in one event.
		while (offset > itemHeight / 2f && selected > 0) {
			selected--;
			offset -= itemHeight;
			reportSelecting();
		}
		while (offset < -itemHeight / 2f && selected < data.size() - 1) {
			selected++;
			offset += itemHeight;
			reportSelecting();
		}
		// At either end the offset is reset, so the first or last item cannot be dragged past the
		// center.
		if (selected == 0 && offset > 0) {
			offset = 0;
		}
		if (selected == data.size() - 1 && offset < 0) {
			offset = 0;
		}
	}

	/** 松手：选中项回到中间并回调endSelect */
	private void endScroll() {
		// Any remaining partial offset is dropped at once instead of being animated back.
		offset = 0;
		moved = false;
		invalidate();
		if (onSelectListener != null) {
			// data.get needs a non-empty list; onTouchEvent returns before reaching here when data
			// is empty.
			onSelectListener.endSelect(selected, data.get(selected));
		}
	}

	private void reportSelecting() {
		if (onSelectListener != null) {
			onSelectListener.selecting(selected, data.get(selected));
		}
	}
}
