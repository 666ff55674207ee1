/*
 * Draws a scan frame placed from the screen size rather than the view's, with the outside dimmed,
 * a thin white border, optional red L-shaped corners and, while scan is on, a line that steps down
 * the frame and wraps to the top. The animation runs by having each draw post the next one 20ms
 * later.
 */
package com.melriNor.ui.saoma;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 扫描取景框：框外变暗，框上画边线和四角，扫描时一条线在框内上下移动。
 * 框的位置由屏幕尺寸算出，所以在布局之前就可以取 left_x() 等值（屏幕坐标，本控件铺满全屏）。
 */
public class ScanCutImageView extends View {

	/** 框宽占屏幕宽的比例 */
	private static final float FRAME_WIDTH_RATE = 0.8f;
	/** 框高与框宽之比，与截图页的 1.4 * 0.95 一致 */
	private static final float FRAME_HEIGHT_RATE = 1.4f * 0.95f;

	private float left, top, right, bottom;

	private Paint maskPaint;
	private Paint framePaint;
	private Paint conerPaint;
	private Paint linePaint;

	private boolean scan = false;
	private boolean needConer = true;

	private int conerLength;
	private int conerWidth;

	/** 扫描线当前的纵坐标 */
	private float lineY;
	private int lineStep;

	public ScanCutImageView(Context context) {
		super(context);
		init(context);
	}

	public ScanCutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// With a 1080x1920 screen the frame is 864 wide and about 864 * 1.33 = 1149.12 high, so
		// left is 108 and top is about 385.44.
		float frameWidth = screenWidth * FRAME_WIDTH_RATE;
		float frameHeight = frameWidth * FRAME_HEIGHT_RATE;
		left = (screenWidth - frameWidth) / 2;
		top = (screenHeight - frameHeight) / 2;
		right = left + frameWidth;
		bottom = top + frameHeight;

		conerLength = (int) (20 * dm.density);
		conerWidth = (int) (4 * dm.density);
		// lineStep is pixels per frame; the +1 keeps it positive for any density, e.g. density
		// 0.75 gives 2 + 1 = 3.
		lineStep = (int) (3 * dm.density) + 1;
		lineY = top;

		maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);
		maskPaint.setAlpha(153);

		framePaint = new Paint();
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(1);

		conerPaint = new Paint();
		conerPaint.setColor(Color.rgb(0xb4, 0x1e, 0x3c));
		conerPaint.setStyle(Paint.Style.FILL);

		linePaint = new Paint();
		linePaint.setColor(Color.rgb(0xb4, 0x1e, 0x3c));
		linePaint.setStrokeWidth(2 * dm.density);
	}

	public float left_x() {
		return left;
	}

	public float top_y() {
		return top;
	}

	public float right_x() {
		return right;
	}

	public float botom_y() {
		return bottom;
	}

	/** 是否显示上下移动的扫描线 */
	public void setScan(boolean scan) {
		this.scan = scan;
		lineY = top;
		invalidate();
	}

	/** 是否画框的四个角 */
	public void setNeedConer(boolean needConer) {
		this.needConer = needConer;
	}

	/** 框外遮罩的透明度 0-255 */
	public void setPainAlpha(int alpha) {
		// Like setNeedConer, this does not invalidate, so the change shows at the next draw.
		maskPaint.setAlpha(alpha);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		// 框外四块遮罩
		canvas.drawRect(0, 0, width, top, maskPaint);
		// The side strips span only the frame's height, so they meet the full-width top and bottom
		// strips without overlapping.
		canvas.drawRect(0, top, left, bottom, maskPaint);
		canvas.drawRect(right, top, width, bottom, maskPaint);
		canvas.drawRect(0, bottom, width, height, maskPaint);

		canvas.drawRect(left, top, right, bottom, framePaint);

		if (needConer) {
			// 左上
			canvas.drawRect(left, top, left + conerLength, top + conerWidth, conerPaint);
			// Each corner is two rectangles, conerLength long and conerWidth thick, one along each
			// edge, forming an L.
			canvas.drawRect(left, top, left + conerWidth, top + conerLength, conerPaint);
			// 右上
			canvas.drawRect(right - conerLength, top, right, top + conerWidth, conerPaint);
			canvas.drawRect(right - conerWidth, top, right, top + conerLength, conerPaint);
			// 左下
			canvas.drawRect(left, bottom - conerWidth, left + conerLength, bottom, conerPaint);
			canvas.drawRect(left, bottom - conerLength, left + conerWidth, bottom, conerPaint);
			// 右下
			canvas.drawRect(right - conerLength, bottom - conerWidth, right, bottom, conerPaint);
			canvas.drawRect(right - conerWidth, bottom - conerLength, right, bottom, conerPaint);
		}

		if (scan) {
			// Advancing here ties the line's speed to the redraw rate; once it reaches bottom it
			// restarts at top.
			lineY += lineStep;
			if (lineY >= bottom) {
				lineY = top;
			}
			canvas.drawLine(left + conerWidth, lineY, right - conerWidth, lineY, linePaint);
			// Only the frame area is redrawn every 20ms; once scan is false the next draw posts
			// nothing and the animation stops.
			postInvalidateDelayed(20, (int) left, (int) top, (int) right, (int) bottom);
		}
	}
}
