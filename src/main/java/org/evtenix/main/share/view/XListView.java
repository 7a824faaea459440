/*
 * A ListView with a pull-down header and a pull-up footer that drive refresh and load-more
 * callbacks. onTouchEvent grows the header height or the footer's bottom padding as the finger
 * moves, and on release starts onRefresh or onLoadMore once a threshold is passed.
 * resetHeaderHeight and resetFooterHeight then start a Scroller, which computeScroll plays back
 * frame by frame. The caller ends each phase with stopRefresh or stopLoadMore, and the footer is
 * added only through setAdapter.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。头部占第0行，所以数据行的position从1开始
 */
public class XListView extends ListView {
	/**
	 * For example, a 90 px finger move changes the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;	// 手指移动距离与头/尾变化的比例
	private static final int SCROLL_DURATION = 400;
	/**
	 * Tells computeScroll whether the running Scroller animates the header height or the footer
	 * padding.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	/**
	 * -1 means no previous y is known; the next touch event seeds it.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// 头部：高度随下拉变化，内容高度mHeaderViewHeight为触发刷新的距离
	private LinearLayout mHeaderView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the threshold until stopRefresh is called.
	 */
	private boolean mPullRefreshing = false;

	// 尾部：上拉时增加底部边距，超过mPullLoadDelta松手加载更多
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * Set to 50 dp in initWithContext, which is 100 px at density 2.
	 */
	private int mPullLoadDelta;
	/**
	 * Starts false, so nothing loads until setPullLoadEnable(true) is called.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 the refresh threshold is 120 px.
		mHeaderViewHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header starts at height 0, so it stays hidden until pulled.
		mHeaderView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText("下拉刷新");
		texts.addView(mHeaderHintView);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setVisibility(View.GONE);
		texts.addView(mHeaderTimeView);
		mHeaderView.addView(texts);
		addHeaderView(mHeaderView);

		// 尾部外层的底部内边距随上拉变化；内容隐藏时尾部高度为0
		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		int padding = (int) (10 * density);
		mFooterContent.setPadding(0, padding, 0, padding);
		mFooterProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgressBar);
		mFooterHintView = new TextView(context);
		mFooterHintView.setText("查看更多");
		mFooterContent.addView(mFooterHintView);
		// With its content hidden the footer has zero height until loading is enabled.
		mFooterContent.setVisibility(View.GONE);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer loads more through the same guarded path as a pull.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，且在设置adapter之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A header that is refreshing stays open; otherwise it collapses at once.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Disabling clears the loading flag, so a later stopLoadMore does nothing.
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		} else {
			mFooterHintView.setText("查看更多");
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	/** 结束刷新，头部收回 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintView.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintView.setText("查看更多");
		}
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("上次更新：" + time);
		mHeaderTimeView.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// The height is clamped at 0, so a strong upward drag cannot make it negative.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			// The hint changes once the header passes mHeaderViewHeight, showing that a release
			// will now refresh.
			mHeaderHintView.setText(getHeaderHeight() > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	/** 头部收回：刷新中停在内容高度，否则收到0 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing is animated when the header is already collapsed, or while it is refreshing at
		// or below its resting height. For example, a refreshing header at 100 px with a 120 px
		// target stays where it is.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// Animates from the current height to the target; computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		return mFooterView.getPaddingBottom();
	}

	private void setFooterBottomMargin(int bottom) {
		// The outer footer's bottom padding serves as the pulled-out distance that the "margin"
		// methods read and write.
		mFooterView.setPadding(0, 0, 0, Math.max(bottom, 0));
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		if (!mPullLoading) {
			mFooterHintView.setText(getFooterBottomMargin() > mPullLoadDelta ? "松开载入更多" : "查看更多");
		}
	}

	private void resetFooterHeight() {
		int bottom = getFooterBottomMargin();
		if (bottom > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Repeat triggers are ignored, so a tap and a pull during one load call onLoadMore only
		// once.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHintView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When ACTION_DOWN was not seen, the first event seeds mLastY, so the first move delta
		// starts at 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is checked first. It follows the finger at the top of the list when
			// pulled down or already open, so an upward move shrinks an open header.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Dragging up at the end of the list grows the footer padding. The sign is flipped
				// because upward moves give a negative deltaY.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the pull and decide whether to trigger a refresh or
		// a load.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// For example, a release at 130 px against a 120 px threshold starts a refresh,
				// and resetHeaderHeight then eases the header back to 120 px.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderHintView.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// getCount includes the header and footer rows, so this checks that the footer is the
			// last visible row.
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still receives every event for its own scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// The Scroller's y carries the height or padding value, because startScroll was
				// given that value as its starting y.
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			// Requests another frame until the Scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}
}
