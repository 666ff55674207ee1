/*
 * Wraps one content view between a header and a footer and drives both with one value, the
 * header's top margin. At rest the margin is minus the header height, which hides the header above
 * the top. Raising the margin reveals the header; lowering it below that value pulls the content
 * up and reveals the footer. onInterceptTouchEvent claims a vertical drag only at the content's
 * top or bottom and records pullDirection. onTouchEvent moves the margin and, on release, starts a
 * refresh through a listener or returns to rest. A refresh stays shown until its matching complete
 * method is called.
 */
package com.melriNor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriNor.R;

/**
 * Vertical layout around one list or scroll view (its child in XML): pulling down at the top
 * shows a header and, once released far enough, calls OnHeaderRefreshListener; pulling up at the
 * bottom shows a footer and calls OnFooterRefreshListener. The caller ends each with
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * These states are shared by header and footer: pulled but not far enough, far enough to
	 * trigger on release, and waiting for the caller.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	private View headerView, footerView, contentView;
	private ImageView headerImage, footerImage;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerText, headerUpdated, footerText;
	private int headerHeight, footerHeight;
	private int headerState = PULL_TO_REFRESH, footerState = PULL_TO_REFRESH;
	/** 1 while a header pull is in progress, -1 for a footer pull, 0 otherwise. */
	private int pullDirection = 0;
	private boolean footerEnabled = true;
	private int lastY;
	private int touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The header is measured up front so its height is known before layout. It is added as
		// child 0 with a negative top margin, so it starts fully above the visible area.
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.pulltorefresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerImage.setImageResource(R.drawable.xlistview_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdated = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerHeight = measureHeight(headerView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(headerView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML child sits at index 1 because init already inserted the header at index 0, and
		// only that child is treated as the content. The footer is appended after it.
		contentView = getChildAt(1);
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.pulltorefresh_footer, this, false);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerImage.setImageResource(R.drawable.xlistview_arrow);
		footerImage.setRotation(180);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerHeight = measureHeight(footerView);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	private int measureHeight(View v) {
		// UNSPECIFIED specs give the view's natural height from its layout, independent of this
		// container's size.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	private boolean contentAtTop() {
		if (contentView instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			View first = list.getChildAt(0);
			// An empty list counts as at the top; otherwise the first row must be adapter position
			// 0 and not scrolled under the top padding.
			return first == null || (list.getFirstVisiblePosition() == 0
					&& first.getTop() >= list.getPaddingTop());
		}
		// Content that is neither an AdapterView nor a ScrollView never reports being at the top,
		// so header pulls on it are not intercepted.
		return contentView instanceof ScrollView && contentView.getScrollY() == 0;
	}

	private boolean contentAtBottom() {
		if (contentView instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// Unlike the top check, an empty list is not at the bottom. The last adapter row must
			// be shown and must end within the bottom padding.
			return last != null && list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (contentView instanceof ScrollView) {
			View child = ((ScrollView) contentView).getChildAt(0);
			return child != null && child.getMeasuredHeight() <= contentView.getScrollY() + contentView.getHeight();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Screen Y is used here; lastY from ACTION_DOWN is the reference for the slop test.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// No new pull starts while either refresh is still waiting for its complete call.
			if (headerState == REFRESHING || footerState == REFRESHING) {
				return false;
			}
			int deltaY = y - lastY;
			// A downward drag past the touch slop at the top claims the gesture only when a header
			// listener is set. An upward drag also needs the footer enabled and a footer listener.
			if (deltaY > touchSlop && headerListener != null && contentAtTop()) {
				pullDirection = 1;
				return true;
			}
			if (deltaY < -touchSlop && footerEnabled && footerListener != null && contentAtBottom()) {
				pullDirection = -1;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger movement, so the pull feels heavy.
			int margin = getHeaderTopMargin() + (y - lastY) / 2;
			lastY = y;
			if (pullDirection == 1) {
				// During a down-pull the margin is kept at or above its rest value, so pulling
				// back up cannot reveal the footer.
				setHeaderTopMargin(Math.max(margin, -headerHeight));
				headerState = margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				headerText.setText(headerState == RELEASE_TO_REFRESH ? "松开即可刷新" : "下拉可以刷新");
				headerImage.setRotation(headerState == RELEASE_TO_REFRESH ? 180 : 0);
			} else if (pullDirection == -1) {
				// During an up-pull the margin only goes below rest. The footer is ready once the
				// extra drop reaches its full height; for example, a 60 px header and a 50 px
				// footer need a margin of -110 or less.
				setHeaderTopMargin(Math.min(margin, -headerHeight));
				footerState = margin <= -headerHeight - footerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				footerText.setText(footerState == RELEASE_TO_REFRESH ? "松开加载更多" : "上拉加载更多");
				footerImage.setRotation(footerState == RELEASE_TO_REFRESH ? 0 : 180);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a ready pull starts its refresh and keeps the header or footer shown,
			// and any other pull returns the margin to rest. pullDirection is reset either way.
			if (pullDirection == 1) {
				if (headerState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullDirection == -1) {
				if (footerState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			}
			pullDirection = 0;
			break;
		}
		return true;
	}

	private void headerRefreshing() {
		headerState = REFRESHING;
		// A margin of 0 keeps the whole header in view while refreshing.
		setHeaderTopMargin(0);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText("正在刷新...");
		// A header pull is only intercepted while headerListener is set.
		headerListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		footerState = REFRESHING;
		// Shifts everything up by the footer height, so the footer stays fully in view while
		// loading.
		setHeaderTopMargin(-headerHeight - footerHeight);
		footerImage.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		footerListener.onFooterRefresh(this);
	}

	/**
	 * Ends a header refresh and shows when the list was last updated (null hides the line).
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			headerUpdated.setText("最近更新：" + lastUpdated);
			headerUpdated.setVisibility(View.VISIBLE);
		} else {
			headerUpdated.setVisibility(View.GONE);
		}
		onHeaderRefreshComplete();
	}

	public void onHeaderRefreshComplete() {
		headerState = PULL_TO_REFRESH;
		setHeaderTopMargin(-headerHeight);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText("下拉可以刷新");
	}

	public void onFooterRefreshComplete() {
		footerState = PULL_TO_REFRESH;
		// Footer completion resets the shared header margin, because that margin is what revealed
		// the footer.
		setHeaderTopMargin(-headerHeight);
		footerImage.setVisibility(View.VISIBLE);
		footerImage.setRotation(180);
		footerProgress.setVisibility(View.GONE);
		// Shows the end-of-list text if cancelFooterRefresh was called during the load.
		footerText.setText(footerEnabled ? "上拉加载更多" : "没有更多了");
	}

	/** Stops footer pulls, e.g. when the last page has been loaded. */
	public void cancelFooterRefresh() {
		// This only blocks new footer pulls; a footer refresh already running continues until
		// onFooterRefreshComplete.
		footerEnabled = false;
		footerText.setText("没有更多了");
	}

	/** Allows footer pulls again after new rows arrived. */
	public void restartFooterRefresh() {
		footerEnabled = true;
		footerText.setText("上拉加载更多");
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	/**
	 * setLayoutParams requests a new layout, so the changed margin takes effect.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
	}
}
