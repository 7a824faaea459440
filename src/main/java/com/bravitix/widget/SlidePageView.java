/*
 * Horizontal pager: children are laid out side by side at their measured widths, and the view
 * scrolls so that the current page's center lines up with its own center. A drag past the touch
 * slop is taken over and followed with scrollBy; on release, the page whose center is closest to
 * the current scroll becomes current and an ObjectAnimator glides to it. The autoPlay runnable
 * moves to the next page after delaytime ms and wraps around, and each page change, touch release
 * and attach schedules it again. dragging and scrollAnimator are shared between layout and touch
 * handling, so layout leaves the scroll alone during a drag or an animation.
 */
package com.bravitix.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可左右滑动的页面容器：子视图依次横向排列，每个子视图是一页。
 * 手指拖动翻页，松开后停在离屏幕中心最近的一页；setDelaytime 后自动轮播。
 */
public class SlidePageView extends ViewGroup {

	private ObjectAnimator scrollAnimator;
	private int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging = false;
	private int currPagePosition = 0;
	private int delaytime = 0;
	private OnPageViewChangedListener onPageViewChangedListener;

	/** 自动轮播：切到下一页，最后一页之后回到第一页 */
	private Runnable autoPlay = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				// With 3 pages and the current page at 2, (2+1)%3 = 0 wraps to the first page.
				// setCurrPagePosition schedules the next run, which keeps the loop going.
				setCurrPagePosition((currPagePosition + 1) % getChildCount());
				CurrPageScrollToScreenCenter();
			}
		}
	};

	public SlidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum horizontal movement, in pixels, before a move counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SlidePageView(Context context) {
		this(context, null);
	}

	/** 自动轮播的间隔（毫秒），0 表示不轮播 */
	public void setDelaytime(int delaytime) {
		this.delaytime = delaytime;
		restartAutoPlay();
	}

	public void setCurrPagePosition(int position) {
		// A position that is out of range or already current is ignored and the listener is not
		// called, but autoplay is rescheduled in every case.
		if (position >= 0 && position < getChildCount() && position != currPagePosition) {
			currPagePosition = position;
			if (onPageViewChangedListener != null)
				onPageViewChangedListener.OnPageViewChanged(position, getChildAt(position));
		}
		restartAutoPlay();
	}

	/** 平滑滚动，使当前页居于屏幕中心 */
	public void CurrPageScrollToScreenCenter() {
		if (currPagePosition >= getChildCount())
			return;
		stopScroll();
		// The "scrollX" property animates setScrollX toward the target over a fixed 300 ms,
		// starting from the current scroll.
		scrollAnimator = ObjectAnimator.ofInt(this, "scrollX", centerScrollX(currPagePosition)).setDuration(300);
		scrollAnimator.start();
	}

	public void setOnPageViewChangedListener(OnPageViewChangedListener listener) {
		onPageViewChangedListener = listener;
	}

	private int centerScrollX(int position) {
		View page = getChildAt(position);
		// For example, a page at left 800 and 600 wide, in a view 1000 wide, gives 800 + 300 − 500
		// = 600. A first page narrower than the view gives a negative value, which leaves empty
		// space on the left so the page is centered.
		return page.getLeft() + page.getWidth() / 2 - getWidth() / 2;
	}

	private void stopScroll() {
		if (scrollAnimator != null)
			scrollAnimator.cancel();
		// Setting it to null makes the later "null or not running" checks treat the pager as idle.
		scrollAnimator = null;
	}

	private void restartAutoPlay() {
		// Removing the pending callback first keeps at most one autoPlay in the queue.
		removeCallbacks(autoPlay);
		if (delaytime > 0)
			postDelayed(autoPlay, delaytime);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops autoPlay from firing while the view is off screen; onAttachedToWindow schedules it
		// again.
		removeCallbacks(autoPlay);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each page is measured against the pager's own specs, so a page can be as wide as the
		// whole pager.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			// Pages are aligned to the top at their own measured height; the pager's height is the
			// tallest page.
			page.layout(left, 0, left + page.getMeasuredWidth(), page.getMeasuredHeight());
			left += page.getMeasuredWidth();
		}
		// Moves to the current page without animation, and only when no drag or animation is in
		// progress, for example after the first layout or a size change.
		if (currPagePosition < getChildCount() && (scrollAnimator == null || !scrollAnimator.isRunning()) && !dragging)
			scrollTo(centerScrollX(currPagePosition), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// downX is used for the slop test. lastX is set here because once this view
			// intercepts, onTouchEvent may never get its own DOWN and needs a starting point for
			// the scroll steps.
			downX = lastX = ev.getX();
			dragging = false;
			// Any touch-down stops the glide and autoplay, so the pages stay where the finger
			// caught them.
			stopScroll();
			removeCallbacks(autoPlay);
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过 touchSlop 时由本视图接管拖动
			if (Math.abs(ev.getX() - downX) > touchSlop)
				dragging = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Movement never passed the slop, and the glide was stopped on DOWN, so the pager is
			// centered on the current page again.
			if (!dragging) {
				// 子视图处理了这次点击：回到当前页并恢复轮播
				CurrPageScrollToScreenCenter();
				restartAutoPlay();
			}
			dragging = false;
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent and the child that
		// had it receives CANCEL.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			removeCallbacks(autoPlay);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// Moving the finger left scrolls toward later pages: lastX 300 and x 280 gives
			// scrollBy(20).
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// 停在中心离屏幕中心最近的一页
			int nearest = currPagePosition;
			for (int i = 0; i < getChildCount(); i++) {
				if (Math.abs(centerScrollX(i) - getScrollX()) < Math.abs(centerScrollX(nearest) - getScrollX()))
					nearest = i;
			}
			setCurrPagePosition(nearest);
			CurrPageScrollToScreenCenter();
			break;
		}
		// All events are consumed so that this view keeps getting the rest of the gesture.
		return true;
	}

	public interface OnPageViewChangedListener {
		void OnPageViewChanged(int currPagePosition, View currPageView);
	}
}
