/*
 * Lays its children side by side, each measured to the layout's full size, and pages sideways
 * between them. onInterceptTouchEvent decides whether a gesture is a sideways drag. onTouchEvent
 * then moves the scroll position with the finger and, on release, picks a target screen from the
 * fling speed or from the nearest screen. snapToScreen starts a Scroller animation that
 * computeScroll advances frame by frame. It updates mCurScreen and calls the listener as soon as
 * the target is chosen, not when the animation ends.
 */
package com.melriNor.ui.testnote.add.feel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的序列布局：子 View 各占一屏并排放置，左右滑动翻到相邻一屏，停在哪一屏就通知监听器。
 */
public class FeelScrollLayout extends ViewGroup {

	/** 停到某一屏时回调，whichScreen 从 0 开始 */
	public interface OnScrollToScreenListener {
		public void doAction(int whichScreen);
	}

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/** 超过这个速度（像素/秒）就算快速翻页 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	/**
	 * Index of the screen last snapped to or set; onLayout scrolls back to it when the size
	 * changes.
	 */
	private int mCurScreen = 0;

	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	private OnScrollToScreenListener onScrollToScreen = null;

	public FeelScrollLayout(Context context) {
		this(context, null);
	}

	public FeelScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollToScreen(OnScrollToScreenListener listener) {
		this.onScrollToScreen = listener;
	}

	/** 直接显示第 whichScreen 屏并通知监听器 */
	public void setDefaultScreen(int whichScreen) {
		// Clamped to 0..childCount-1, and with no children max(0, -1) gives 0. The jump happens at
		// once, with no Scroller, at the current width; before the first layout that width is 0
		// and onLayout later applies mCurScreen.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		if (onScrollToScreen != null) {
			onScrollToScreen.doAction(mCurScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = getMeasuredHeight();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is forced to exactly this layout's width and measured height, so every
			// child is one full screen.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// GONE children are skipped and take no horizontal slot.
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// After a size change this re-aligns to the current screen at the new width (r - l), but
		// not while a snap animation is still running.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurScreen * (r - l), 0);
		}
	}

	/** 按当前滚动位置停到最近的一屏 */
	private void snapToDestination() {
		int screenWidth = getWidth();
		// Adding half a screen before dividing rounds to the nearest screen: with width 1080 and
		// scrollX 600, (600 + 540) / 1080 = 1.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration in ms is twice the distance, so a 540 px move runs 1080 ms. With delta
			// 0 no animation starts, but the listener still fires.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		mCurScreen = whichScreen;
		invalidate();
		if (onScrollToScreen != null) {
			onScrollToScreen.doAction(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing. While the Scroller is active it applies the current offset and asks
		// for another frame, until computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once this layout has claimed the gesture, later moves go straight to onTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过 touchSlop 且比纵向多，才交给本控件翻页，否则由按钮接收点击
			int xDiff = (int) Math.abs(mLastMotionX - x);
			int yDiff = (int) Math.abs(mLastMotionY - y);
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch that lands while a snap is still animating is claimed at once, so the moving
			// page can be caught.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent, and the children receive a
		// cancel.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created lazily and recycled on up or cancel, so each gesture gets a fresh
		// one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaX means the finger moved left, which scrolls toward the next screen.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不拖出第一屏左边和最后一屏右边
			int maxScroll = (getChildCount() - 1) * getWidth();
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second. A rightward fling faster than 600 goes back one
			// screen and a leftward one goes forward one, unless the layout is already at the
			// first or last screen. Anything else snaps to the nearest screen.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Consumes every event, so later moves of the same gesture keep arriving here.
		return true;
	}
}
