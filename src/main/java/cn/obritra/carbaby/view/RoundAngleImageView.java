/*
 * An ImageView that draws its content through a rounded-rectangle clip. onSizeChanged rebuilds the
 * clip path for each new size, and onDraw wraps the normal ImageView drawing in that clip and
 * restores the canvas afterwards.
 */
package cn.obritra.carbaby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.obritra.carbaby.utils.DensityUtil;

/**
 * 圆角图片：图片内容按圆角矩形裁剪后绘制（头像、相册缩略图等）
 */
public class RoundAngleImageView extends ImageView {

	/** 圆角半径（dp） */
	private static final int RADIUS_DP = 8;

	private float radius;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 8dp in pixels, 16px at density 2.
		radius = DensityUtil.dip2px(context, RADIUS_DP);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 圆角不超过短边的一半
		float r = Math.min(radius, Math.min(w, h) / 2f);
		rect.set(0, 0, w, h);
		clipPath.reset();
		clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before any size is known the path is empty, so the content is drawn without a clip.
		if (getWidth() <= 0 || getHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}
		// 先裁剪成圆角矩形，再画图片内容
		int count = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip so later drawing on this canvas is not
		// cut.
		canvas.restoreToCount(count);
	}
}
