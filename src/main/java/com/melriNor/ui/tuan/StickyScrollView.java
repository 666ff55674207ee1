/*
 * Pins a second drawing of a tagged descendant at the top of the viewport once its real position
 * has scrolled above it. After each layout the tree is searched for views whose tag equals
 * STICKY_TAG. After each draw, the visible candidate with the greatest top not below the scroll
 * position becomes stuckView and is drawn again at the viewport top with a shadow under it.
 * dispatchTouchEvent reads stuckView to shift touches that start on that drawing onto the view's
 * real position, so the view itself handles them.
 */
package com.melriNor.ui.tuan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.melriNor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView whose descendants tagged "sticky" (android:tag="sticky") stay pinned at the top,
 * with a shadow below, once they are scrolled past. Taps on the pinned copy reach the view
 * itself.
 */
public class StickyScrollView extends ScrollView {
	public static final String STICKY_TAG = "sticky";
	private List<View> stickyViews = new ArrayList<View>();
	private View stuckView = null;
	private Drawable shadow;
	private int shadowHeight;
	private boolean redirectTouch = false;
	private int redirectOffset = 0;

	public StickyScrollView(Context context) {
		super(context);
		init();
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		shadow = getResources().getDrawable(R.drawable.sticky_shadow_default);
		// The shadow is 10 dp tall, converted to pixels with the screen density.
		shadowHeight = (int) (10 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The list is rebuilt on every layout, so added, removed or re-tagged views are picked up.
		stickyViews.clear();
		findStickyViews(this);
	}

	private void findStickyViews(View v) {
		// A tagged view is collected without searching inside it, so sticky views nested inside
		// another sticky view are never found; the root itself is never collected.
		if (v != this && STICKY_TAG.equals(v.getTag())) {
			stickyViews.add(v);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				findStickyViews(group.getChildAt(i));
			}
		}
	}

	/** 视图在滚动内容中的上边距 */
	private int topInContent(View v) {
		int top = v.getTop();
		// Adds each ancestor's top up to this ScrollView, giving the offset inside the scrolled
		// content; v must be a descendant of this view.
		for (View p = (View) v.getParent(); p != this; p = (View) p.getParent()) {
			top += p.getTop();
		}
		return top;
	}

	private int leftInContent(View v) {
		int left = v.getLeft();
		for (View p = (View) v.getParent(); p != this; p = (View) p.getParent()) {
			left += p.getLeft();
		}
		return left;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The pinned view is the lowest sticky view whose top has scrolled above the viewport.
		stuckView = null;
		int best = Integer.MIN_VALUE;
		for (View v : stickyViews) {
			int top = topInContent(v);
			// When several sticky views have passed the top, the later one (larger top) replaces
			// the earlier one.
			if (v.getVisibility() == View.VISIBLE && top <= getScrollY() && top > best) {
				best = top;
				stuckView = v;
			}
		}
		if (stuckView != null) {
			canvas.save();
			// Moves the origin to the viewport's top edge in content coordinates, at the view's
			// horizontal offset.
			canvas.translate(leftInContent(stuckView), getScrollY());
			shadow.setBounds(0, stuckView.getHeight(), stuckView.getWidth(),
					stuckView.getHeight() + shadowHeight);
			shadow.draw(canvas);
			// The clip is set after the shadow is drawn, so the shadow below the view stays
			// visible while the view's own drawing is bounded to its size.
			canvas.clipRect(0, 0, stuckView.getWidth(), stuckView.getHeight());
			stuckView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// This is decided only on ACTION_DOWN, and the whole gesture is then redirected or
			// not. The pinned drawing starts at the viewport top, so the touch y is compared with
			// its height.
			redirectTouch = stuckView != null && ev.getY() <= stuckView.getHeight();
			if (redirectTouch) {
				// For example, a top of 900 and a scrollY of 1200 give -300, which moves the touch
				// up into the view's real place.
				redirectOffset = topInContent(stuckView) - getScrollY();
			}
		}
		if (redirectTouch) {
			// Moves the touch onto the sticky view's real place in the content.
			ev.offsetLocation(0, redirectOffset);
			boolean handled = super.dispatchTouchEvent(ev);
			// Undoes the shift, so the event leaves with the coordinates it came in with.
			ev.offsetLocation(0, -redirectOffset);
			if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				redirectTouch = false;
			}
			return handled;
		}
		return super.dispatchTouchEvent(ev);
	}
}
