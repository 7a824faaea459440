/*
 * Navigation bar whose items come from an adapter and share the width equally, with a selector
 * drawable painted behind them. A touch-down on an item stores the selection, has the adapter
 * refill every item, and animates the selector's x from where it is now to that item's left edge.
 * onMeasure fixes the item widths, onLayout places the items side by side and sizes the selector
 * to one item, and dispatchDraw paints the selector before the children so it sits under them. The
 * selector rectangle is one shared object that both onLayout and the animator change.
 */
package com.bravitix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravitix.common.ViewSizeAndPosition;

/**
 * 滚动选择条的导航条：子项由 RollNavigationBarAdapter 提供并平分宽度，
 * 选择条（selecter）画在子项下面，选中项改变时在 selecterMoveContinueTime 秒内移到选中项。
 */
public class RollNavigationBar extends ViewGroup {

	private RollNavigationBarAdapter adapter;
	private int selectedChildPosition = 0;
	private NavigationBarListener navigationBarListener;
	private Drawable selecterDrawable;
	private float selecterMoveContinueTime = 0.3f;
	/**
	 * y is never changed, so the selector always starts at the top of the bar; width and height
	 * are set in onLayout.
	 */
	private ViewSizeAndPosition selecter = new ViewSizeAndPosition(0, 0, 0, 0);
	private ValueAnimator selecterAnimator;

	public RollNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RollNavigationBar(Context context) {
		this(context, null);
	}

	/** 按适配器重建全部子项：每项是一个交给 getView 填充的 FrameLayout */
	public void setAdapter(RollNavigationBarAdapter adapter) {
		this.adapter = adapter;
		// Clearing first means each setAdapter call replaces the items instead of adding to them.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Each item gets a new FrameLayout to fill. refreshView later casts every child to
			// ViewGroup, so getView has to return a ViewGroup, most simply the one it was given.
			View child = adapter.getView(i, new FrameLayout(getContext()), this);
			child.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 按下时选中该项
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setSelectedChildPosition(position);
						// Uses the adapter stored by setAdapter, not a parameter.
						refreshView(RollNavigationBar.this.adapter);
					}
					if (navigationBarListener != null)
						navigationBarListener.onNavigationBarClick(position, v, event);
					return true;
				}
			});
			addView(child);
		}
	}

	/** 让适配器按当前选中位置重新填充每个子项 */
	public void refreshView(RollNavigationBarAdapter adapter) {
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup child = (ViewGroup) getChildAt(i);
			// Emptying the container before getView lets the adapter rebuild the content inside
			// the same child, so the touch listener set in setAdapter stays in place.
			child.removeAllViews();
			adapter.getView(i, child, this);
		}
	}

	public int getSelectedChildPosition() {
		return selectedChildPosition;
	}

	public void setSelectedChildPosition(int position) {
		selectedChildPosition = position;
		// The animation runs only when the position has a child and the bar has been laid out.
		// Otherwise only the index is stored, and onLayout later moves the selector there with no
		// animation.
		if (position < getChildCount() && getWidth() > 0) {
			// Cancelling the running animator stops two animators from both writing selecter.x;
			// the new one starts from wherever the selector is now.
			if (selecterAnimator != null)
				selecterAnimator.cancel();
			selecterAnimator = ValueAnimator.ofInt(selecter.x, getChildAt(position).getLeft());
			// The time is in seconds, so the default 0.3f gives 300 ms.
			selecterAnimator.setDuration((long) (selecterMoveContinueTime * 1000));
			selecterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					selecter.x = (Integer) animation.getAnimatedValue();
					// Redraws so that dispatchDraw paints the selector at the new x.
					invalidate();
				}
			});
			selecterAnimator.start();
		}
	}

	public void setSelecterDrawableSource(int resId) {
		selecterDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** 选择条移动所用的时间（秒） */
	public void setSelecterMoveContinueTime(float time) {
		selecterMoveContinueTime = time;
	}

	public void setNavigationBarListener(NavigationBarListener listener) {
		navigationBarListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division: a bar 1000 px wide with 3 items gives 333 px each, which leaves 1 px
		// empty on the right.
		int childWidth = getChildCount() == 0 ? 0 : width / getChildCount();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The bar's height is the tallest item's height, adjusted to the parent's height spec by
		// resolveSize.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Left edges come from index × measured width, which works because onMeasure gave
			// every item the same width; each item takes the bar's full height, not its measured
			// height.
			child.layout(i * child.getMeasuredWidth(), 0, (i + 1) * child.getMeasuredWidth(), height);
		}
		if (getChildCount() > 0) {
			selecter.width = getChildAt(0).getMeasuredWidth();
			selecter.height = height;
			// The selector jumps to the selected item only when no animation is running, so a
			// relayout during a slide does not make it jump. This is also where a selection made
			// before the first layout is applied.
			if ((selecterAnimator == null || !selecterAnimator.isRunning()) && selectedChildPosition < getChildCount())
				selecter.x = getChildAt(selectedChildPosition).getLeft();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (selecterDrawable != null) {
			selecterDrawable.setBounds(selecter.x, selecter.y, selecter.x + selecter.width, selecter.y + selecter.height);
			selecterDrawable.draw(canvas);
		}
		// The selector is drawn before super draws the children, so it stays beneath the items.
		super.dispatchDraw(canvas);
	}

	public interface NavigationBarListener {
		void onNavigationBarClick(int position, View view, MotionEvent event);
	}
}
