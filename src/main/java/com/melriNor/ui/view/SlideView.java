/*
 * Lays out a row's content at full width with a fixed-width delete button after it, past the right
 * edge, and reveals the button by scrolling the row sideways. A sideways move of more than 10 px
 * is taken from the children. scrollX then follows the finger between 0 and the button width, and
 * on release a Scroller animation settles the row fully open or closed. smoothScrollTo reports the
 * target state to the listener as the animation starts, and computeScroll advances it frame by
 * frame.
 */
package com.melriNor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.melriNor.R;

/**
 * A list row that slides left under the finger to reveal a delete button beside its content;
 * shrink() slides it back.
 */
public class SlideView extends LinearLayout {
	/**
	 * OFF is reported when sliding to 0 (closed), and ON when sliding open.
	 */
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}

	private Scroller scroller;
	private Button deleteButton;
	private int holderWidth;
	private int lastX, downX;
	private OnSlideListener onSlideListener;

	public SlideView(Context context) {
		super(context);
		init();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		scroller = new Scroller(getContext());
		// The button width is 80 dp in pixels, which is also the largest scroll allowed.
		holderWidth = (int) (80 * getResources().getDisplayMetrics().density);
		deleteButton = new Button(getContext());
		deleteButton.setId(R.id.holder);
		deleteButton.setText("删除");
		deleteButton.setGravity(Gravity.CENTER);
		deleteButton.setBackgroundResource(R.drawable.red_del_btn_bg);
	}

	/** Puts the row's own view beside the delete button, which starts out of sight. */
	public void setContentView(View view) {
		// Replaces any earlier content; the button is re-added each time as the second child.
		removeAllViews();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(deleteButton, new LayoutParams(holderWidth, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The content keeps the full row width, pushing the button past the right edge.
		if (getChildCount() == 2) {
			View content = getChildAt(0);
			// The content's height is also forced to the row's measured height.
			content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/** 收起删除按钮 */
	public void shrink() {
		// A row that is already closed gets no animation and no listener call.
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = (int) event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only the sideways distance from the down point is checked; vertical movement is not
			// compared.
			return Math.abs(event.getX() - downX) > 10;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left (x decreasing) raises scrollX and shows more of the button; the
			// value is clamped to 0..holderWidth.
			int scrollX = getScrollX() + lastX - x;
			scrollTo(Math.max(0, Math.min(scrollX, holderWidth)), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half the button width the row stays open, otherwise it closes.
			smoothScrollTo(getScrollX() > holderWidth / 2 ? holderWidth : 0);
			break;
		}
		return true;
	}

	private void smoothScrollTo(int destX) {
		// The duration is a fixed 200 ms whatever the distance. The listener hears the destination
		// state before the animation runs.
		scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
		invalidate();
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, destX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
