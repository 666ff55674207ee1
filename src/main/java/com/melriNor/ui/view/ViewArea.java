/*
 * Shows one bitmap in an ImageView whose Matrix is edited in place by pinch and drag gestures. A
 * pinch multiplies the matrix around the gesture focus, with the running scale kept between 1 and
 * 4; a single-finger move translates it. Setting a new bitmap resets both the matrix and the
 * scale.
 */
package com.melriNor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Area showing one picture that two fingers zoom (1x to 4x) and one finger drags.
 */
public class ViewArea extends FrameLayout {
	private ImageView imageView;
	private Matrix matrix = new Matrix();
	/**
	 * The total zoom is tracked separately because the matrix is only ever post-multiplied.
	 */
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public ViewArea(Context context, Bitmap bitmap) {
		super(context);
		init();
		setImageBitmap(bitmap);
	}

	public ViewArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						// Clamps the total, then works out the step factor from it. At scale 3.5,
						// a gesture factor of 1.5 would give 5.25, so newScale becomes 4 and the
						// applied factor is 4 / 3.5 ≈ 1.14.
						float newScale = Math.max(1f, Math.min(scale * factor, 4f));
						factor = newScale / scale;
						scale = newScale;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						imageView.setImageMatrix(matrix);
						return true;
					}
				});
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		matrix.reset();
		scale = 1f;
		imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging pauses during a pinch and while more than one finger is down. last is still
			// updated, so the next drag does not jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				imageView.setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the reference point moves to one that stays down: index 1 if
			// index 0 lifted, otherwise index 0.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(keep), event.getY(keep));
			break;
		}
		// Consumes every event, so the scale detector and the drag receive the whole gesture.
		return true;
	}
}
