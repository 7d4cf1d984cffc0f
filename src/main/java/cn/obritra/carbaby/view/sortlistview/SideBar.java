/*
 * Draws a vertical strip of 27 labels, A to Z then '#', and turns the finger's height into one of
 * them. onTouchEvent maps y to an index and passes it to chooseLetter, which stores it in choose,
 * notifies the listener, shows the label in the optional textDialog and requests a redraw. onDraw
 * then paints that index bold and coloured. The touching and choose fields are shared by both
 * paths and are reset when the finger lifts or the gesture is cancelled. The listener and the text
 * view are both optional and can be set in either order.
 */
package cn.obritra.carbaby.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：A-Z和#，手指按住/滑动时回调所在字母，并在浮层TextView中显示该字母
 */
public class SideBar extends View {

	/** 触摸字母改变监听 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Order matters: onDraw and onTouchEvent both split the height into LETTERS.length equal
	 * bands, so index i is both the drawn row and the reported label.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/** 当前触摸的字母下标，-1为未触摸 */
	private int choose = -1;
	/** 是否正在触摸（触摸时加深背景） */
	private boolean touching = false;
	/**
	 * One Paint is reused for every label; colour and typeface are reset per row in onDraw, so no
	 * earlier row's style leaks into the next.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 显示当前字母的浮层 */
	private TextView textDialog;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置显示当前字母的浮层（不触摸时隐藏） */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
		if (textDialog != null) {
			textDialog.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度自适应时默认30dp，高度按父布局给的大小
		int defaultWidth = (int) (30 * getResources().getDisplayMetrics().density + 0.5f);
		// The default is 30dp rounded to pixels: at density 2.625 that is 78.75 + 0.5, truncated
		// to 79. resolveSize lets an exact or smaller parent width win, and getDefaultSize takes
		// the parent's height for both exact and at-most specs.
		setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Before layout the height is zero and every band would have zero height, so nothing is
		// drawn.
		if (height <= 0) {
			return;
		}
		if (touching) {
			// Translucent black tint over the whole strip while a finger is down.
			canvas.drawColor(0x33000000);
		}
		// Each label gets an equal band: a 540px height gives 27 bands of 20px. The text size is
		// then min(14, 0.8 × width), so a narrow strip shrinks the text instead of letting it
		// overflow.
		float singleHeight = (float) height / LETTERS.length;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(0xff3399ff);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(0xff666666);
				paint.setTypeface(Typeface.DEFAULT);
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			float centerY = singleHeight * i + singleHeight / 2f;
			// Subtracting half of ascent plus descent moves the baseline so the glyph's middle
			// sits on the band centre, rather than the baseline itself.
			canvas.drawText(LETTERS[i], width / 2f, centerY - (fm.ascent + fm.descent) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		// With no height the y-to-index division would divide by zero, so the event goes to the
		// default handling instead.
		if (height <= 0) {
			return super.onTouchEvent(event);
		}
		// Fraction of the height times 27: y = 300 in a 540px view gives 15.0, index 15, which is
		// "P". During a drag y can fall above or below the view, so the clamp keeps the index
		// between 'A' and '#'.
		int index = (int) (event.getY() / height * LETTERS.length);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag once it looks like a scroll,
				// so MOVE events keep arriving here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			touching = true;
			// Clearing choose first makes chooseLetter report the touched label on every new
			// press, even if it matches the last one.
			choose = -1;
			chooseLetter(index);
			return true;
		case MotionEvent.ACTION_MOVE:
			chooseLetter(index);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling clears the highlight and the tint and hides the text view; the
			// listener gets no call for this.
			touching = false;
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		default:
			// Other actions, such as extra pointers, are consumed without changing the selection.
			return true;
		}
	}

	/** 字母改变时回调并显示浮层 */
	private void chooseLetter(int index) {
		// Moves within one band report nothing, so the listener fires once per change of label
		// rather than once per MOVE event.
		if (index == choose) {
			return;
		}
		choose = index;
		if (listener != null) {
			listener.onTouchingLetterChanged(LETTERS[index]);
		}
		if (textDialog != null) {
			textDialog.setText(LETTERS[index]);
			textDialog.setVisibility(View.VISIBLE);
		}
		invalidate();
	}
}
