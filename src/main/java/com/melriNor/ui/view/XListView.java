/*
 * Extends ListView with a header row that grows as the list is pulled down at its top, and a
 * footer whose bottom padding grows as it is pulled up at its end. onTouchEvent turns finger
 * movement, divided by OFFSET_RADIO, into those sizes. On release it starts a refresh or a load
 * through IXListViewListener when a threshold was passed, then animates the size back with one
 * Scroller. computeScroll applies that animation to whichever part mScrollBack names. The list is
 * its own scroll listener and forwards events to the one given through setOnScrollListener.
 */
package com.melriNor.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.melriNor.util.Tools;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部占第 0 行，所以点击的位置要减 1；
 * 底部“查看更多”点击或上拉松开时加载下一页。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载的回调 **/
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * States shared by the header and footer text: idle, pulled past the threshold, and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Names the part the running animation resizes. Header and footer share one Scroller, so
	 * starting a new animation replaces one still running.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 拉动的阻尼 **/
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	private int mScrollBack;
	/**
	 * -1 means no previous touch position is recorded.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/** 是否正在刷新 **/
	public boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * False until setPullLoadEnable(true); until then the footer content is hidden and up-pulls
	 * are ignored.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	/** 上拉超过这个距离松开即加载 **/
	private int mPullLoadDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		// The header content is 60 dp tall, and pulling the outer header taller than that arms a
		// refresh. The load threshold is 50 dp of footer padding.
		mHeaderHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);

		// 头部：外层高度随下拉变化，内容固定高度贴底
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// The outer header starts 0 high, and its layout height is the visible pull amount.
		// Gravity.BOTTOM keeps the fixed-height content anchored to its bottom as it grows.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setTextColor(Color.GRAY);
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Added as an unselectable header, so it occupies adapter position 0.
		addHeaderView(mHeaderView, null, false);

		// 底部
		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		mFooterContent.setPadding(0, pad, 0, pad);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterHint.setTextColor(Color.GRAY);
		mFooterHint.setPadding((int) (10 * density), 0, 0, 0);
		mFooterContent.addView(mFooterHint);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The footer content stays hidden until setPullLoadEnable(true); the footer view itself is
		// only added in setAdapter.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且在设置适配器之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否可以下拉刷新 **/
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE, so the header content keeps its space.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否可以加载更多 **/
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Re-enabling also clears any pending load, so the footer shows its idle text and
			// accepts clicks again.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 刷新结束，收起头部 **/
	public void stopRefresh() {
		// Has no effect unless a refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// With mPullRefreshing now false, the header animates back to height 0.
			resetHeaderHeight();
		}
	}

	/** 加载更多结束 **/
	public void stopLoadMore() {
		// The footer padding is not touched here; it was already animated back on release.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 代码触发的刷新：展开头部并回调 onRefresh **/
	public void startHeaderRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Shows the header at exactly its content height, and setSelection(0) scrolls to the top
		// so it is seen. The listener is called at once.
		setVisibleHeight(mHeaderHeight);
		setSelection(0);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/** 收起代码触发的刷新 **/
	public void stopHeaderRefresh() {
		stopRefresh();
	}

	/** 上次刷新的时间文字 **/
	public void setRefreshTime2(String time) {
		mHeaderTime.setText("上次更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	/** 上次刷新时间设为现在 **/
	public void setRefreshTime() {
		// Passes the current epoch milliseconds as a string to Tools.friendly_time and shows the
		// result.
		setRefreshTime2(Tools.friendly_time(String.valueOf(System.currentTimeMillis())));
	}

	private void setHeaderState(int state) {
		// Repeated states are skipped, so the views change only on a real state change;
		// setFooterState has no such check.
		if (state == mHeaderState) {
			return;
		}
		switch (state) {
		case STATE_NORMAL:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			break;
		case STATE_READY:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("松开刷新数据");
			break;
		case STATE_LOADING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
			break;
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_NORMAL:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
			break;
		case STATE_READY:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("松开载入更多");
			break;
		case STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			break;
		}
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The hint changes only while refresh is enabled and not running. Past mHeaderHeight
			// it shows the ready text.
			setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top while the header grows.
		setSelection(0);
	}

	/** 头部回到收起或刷新中的高度 **/
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below its content height stays as it is, and a taller
		// one animates down to exactly mHeaderHeight. When idle, the header animates to 0.
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderHeight) {
			finalHeight = mHeaderHeight;
		}
		mScrollBack = SCROLL_BACK_HEADER;
		// The Scroller's Y carries the height: going from 150 to 60 is a delta of -90 over 400 ms,
		// applied in computeScroll.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The pull distance is stored as the footer's bottom padding, not as a layout height.
		int height = mFooterView.getPaddingBottom() + (int) delta;
		if (height < 0) {
			height = 0;
		}
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		mFooterView.setPadding(0, 0, 0, height);
	}

	private void resetFooterHeight() {
		int bottom = mFooterView.getPaddingBottom();
		if (bottom > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Blocks a second load, from a click or a pull, while one is running, and any load while
		// loading is disabled.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a reference when none is recorded, so the first move's delta is measured from a
		// real position rather than from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A header pull needs position 0 in view and either an already open header or a
			// downward move. The delta is divided by 1.8, so a 90 px drag grows the header by 50
			// px.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// A footer pull needs the last position in view and no load running. The delta is
				// negated because an upward finger move (negative deltaY) should grow the padding.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Every other action, including up and cancel, ends the pull and clears the touch
			// reference.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing with the header taller than mHeaderHeight starts a refresh, and
				// resetHeaderHeight then settles the header to mHeaderHeight.
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A footer padding above mPullLoadDelta on release starts a load; the padding
				// animates back to 0 in every case.
				if (mEnablePullLoad && mFooterView.getPaddingBottom() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list's own scrolling and item clicks still see every event.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				// Header animations set the header height, and footer animations set its bottom
				// padding.
				setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setPadding(0, 0, 0, mScroller.getCurrY());
			}
			postInvalidate();
		}
		// super is still called, so the list's own computeScroll work runs too.
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the outer listener instead of replacing this list, which initWithContext
		// registered once as the real scroll listener.
		mScrollListener = l;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
