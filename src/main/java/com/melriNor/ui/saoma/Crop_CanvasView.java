/*
 * Draws a bitmap fitted and centred in the view, darkens everything outside a crop rectangle, and
 * lets touches drag that rectangle or pull its corners while keeping it inside the image and no
 * smaller than minSize. Both rectangles are in view coordinates. initRect re-places the image from
 * the current size before each draw, touch-down and crop, and resets the crop to the whole image
 * while firstFlag is set. getSubsetBitmap maps the crop back to bitmap pixels.
 */
package com.melriNor.ui.saoma;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 截图控件：显示图片，上面一个可拖动、可拉四角改变大小的截取框，getSubsetBitmap() 取出框内的图。
 * 截取框起初（以及 setFirstFlag(true) 后重画时）盖住整张图。
 */
public class Crop_CanvasView extends View {

	/**
	 * touchMode is 0 to 3 for a grabbed corner, TOUCH_MOVE for a drag inside the frame, and
	 * TOUCH_NONE when the touch hit neither.
	 */
	private static final int TOUCH_NONE = -1;
	private static final int TOUCH_MOVE = 4;
	/** 0 左上，1 右上，2 左下，3 右下 */
	private int touchMode = TOUCH_NONE;

	private Bitmap bitmap;
	/** 图片在控件中的位置 */
	private RectF imgRect = new RectF();
	/** 截取框，控件坐标 */
	private RectF cropRect = new RectF();

	private boolean firstFlag = true;

	private float lastX, lastY;

	private Paint maskPaint;
	private Paint framePaint;
	private Paint conerPaint;

	/**
	 * conerSize is the half-width of a corner's touch zone and three times the drawn corner
	 * square; at density 2 it is 48px and minSize is 80px.
	 */
	private float conerSize;
	private float minSize;

	public Crop_CanvasView(Context context) {
		super(context);
		init();
	}

	public Crop_CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		conerSize = 24 * density;
		minSize = 40 * density;

		maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);
		maskPaint.setAlpha(128);

		framePaint = new Paint();
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * density);

		conerPaint = new Paint();
		conerPaint.setColor(Color.WHITE);
		conerPaint.setStyle(Paint.Style.FILL);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		firstFlag = true;
		invalidate();
	}

	/** true 时下次重画把截取框放回初始位置 */
	public void setFirstFlag(boolean firstFlag) {
		this.firstFlag = firstFlag;
	}

	public void rePaint() {
		invalidate();
	}

	/** 按控件大小放置图片（保持比例，居中），需要时重置截取框 */
	private void initRect() {
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		if (getWidth() > 0 && getHeight() > 0) {
			// Scale to the tighter axis: a 540x720 bitmap in a 1080x1920 view gives min(2, 2.67) =
			// 2, so the image is 1080x1440 and starts 240px from the top.
			float scale = Math.min(getWidth() / bw, getHeight() / bh);
			float w = bw * scale;
			float h = bh * scale;
			imgRect.set((getWidth() - w) / 2, (getHeight() - h) / 2,
					(getWidth() + w) / 2, (getHeight() + h) / 2);
		} else {
			imgRect.set(0, 0, bw, bh);
		}
		if (firstFlag) {
			cropRect.set(imgRect);
			firstFlag = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		initRect();
		canvas.drawBitmap(bitmap, null, imgRect, null);

		// 框外变暗
		canvas.drawRect(imgRect.left, imgRect.top, imgRect.right, cropRect.top, maskPaint);
		// The side strips cover only the crop's height, so they do not overlap the top and bottom
		// strips and darken anything twice.
		canvas.drawRect(imgRect.left, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
		canvas.drawRect(cropRect.right, cropRect.top, imgRect.right, cropRect.bottom, maskPaint);
		canvas.drawRect(imgRect.left, cropRect.bottom, imgRect.right, imgRect.bottom, maskPaint);

		canvas.drawRect(cropRect, framePaint);

		float c = conerSize / 3;
		canvas.drawRect(cropRect.left, cropRect.top, cropRect.left + c, cropRect.top + c, conerPaint);
		canvas.drawRect(cropRect.right - c, cropRect.top, cropRect.right, cropRect.top + c, conerPaint);
		canvas.drawRect(cropRect.left, cropRect.bottom - c, cropRect.left + c, cropRect.bottom, conerPaint);
		canvas.drawRect(cropRect.right - c, cropRect.bottom - c, cropRect.right, cropRect.bottom, conerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Refreshing imgRect here keeps hit testing and clamping in step with the current size
			// even if no draw has run yet.
			initRect();
			lastX = x;
			lastY = y;
			touchMode = getTouchMode(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX;
			float dy = y - lastY;
			lastX = x;
			lastY = y;
			if (touchMode == TOUCH_MOVE) {
				moveRect(dx, dy);
			} else if (touchMode != TOUCH_NONE) {
				resizeRect(dx, dy);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchMode = TOUCH_NONE;
			break;
		}
		// Returning true on ACTION_DOWN is what makes the view receive the following MOVE and UP
		// events.
		return true;
	}

	/**
	 * Corners are tested before the interior, so a touch near a corner inside the frame resizes
	 * instead of moving.
	 */
	private int getTouchMode(float x, float y) {
		if (near(x, y, cropRect.left, cropRect.top)) {
			return 0;
		} else if (near(x, y, cropRect.right, cropRect.top)) {
			return 1;
		} else if (near(x, y, cropRect.left, cropRect.bottom)) {
			return 2;
		} else if (near(x, y, cropRect.right, cropRect.bottom)) {
			return 3;
		} else if (cropRect.contains(x, y)) {
			return TOUCH_MOVE;
		}
		return TOUCH_NONE;
	}

	private boolean near(float x, float y, float px, float py) {
		return Math.abs(x - px) <= conerSize && Math.abs(y - py) <= conerSize;
	}

	/** 整体移动，不出图片范围 */
	private void moveRect(float dx, float dy) {
		// Each edge clamps the step to the room left: with the crop 10px from the image's left, dx
		// = -30 becomes -10.
		if (cropRect.left + dx < imgRect.left) {
			dx = imgRect.left - cropRect.left;
		}
		if (cropRect.right + dx > imgRect.right) {
			dx = imgRect.right - cropRect.right;
		}
		if (cropRect.top + dy < imgRect.top) {
			dy = imgRect.top - cropRect.top;
		}
		if (cropRect.bottom + dy > imgRect.bottom) {
			dy = imgRect.bottom - cropRect.bottom;
		}
		cropRect.offset(dx, dy);
	}

	/** 拉动一个角，框不小于 minSize，不出图片范围 */
	private void resizeRect(float dx, float dy) {
		if (touchMode == 0 || touchMode == 2) {
			// The left edge moves to left + dx but stays at least minSize from the right edge and
			// not left of the image; the other three edges follow the same pattern.
			cropRect.left = Math.max(imgRect.left, Math.min(cropRect.left + dx, cropRect.right - minSize));
		} else {
			cropRect.right = Math.min(imgRect.right, Math.max(cropRect.right + dx, cropRect.left + minSize));
		}
		if (touchMode == 0 || touchMode == 1) {
			cropRect.top = Math.max(imgRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minSize));
		} else {
			cropRect.bottom = Math.min(imgRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minSize));
		}
	}

	/** 截取框内的图片（按原图像素） */
	public Bitmap getSubsetBitmap() {
		initRect();
		// One scale serves both axes because the image keeps the bitmap's aspect: a 540px bitmap
		// shown 1080px wide gives 0.5, so a crop 100px from the image's left starts at pixel 50.
		float scale = bitmap.getWidth() / imgRect.width();
		int x = (int) ((cropRect.left - imgRect.left) * scale);
		int y = (int) ((cropRect.top - imgRect.top) * scale);
		int w = (int) (cropRect.width() * scale);
		int h = (int) (cropRect.height() * scale);
		// These clamps keep each size at least 1 and inside the bitmap, since truncation and float
		// drift could otherwise run past its edge.
		w = Math.min(Math.max(w, 1), bitmap.getWidth() - x);
		h = Math.min(Math.max(h, 1), bitmap.getHeight() - y);
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}
}
