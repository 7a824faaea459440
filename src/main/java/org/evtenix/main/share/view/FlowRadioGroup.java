/*
 * Keeps only one RadioButton checked among all buttons nested at any depth under this layout.
 * bindRadioButtons walks the tree after inflation and again whenever a listener is set, giving
 * each button an id and the shared childListener. That listener unchecks the previously recorded
 * button, records the new id in mCheckedId and notifies the group listener.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：与RadioGroup相同，但RadioButton可以放在任意层的子布局里
 */
public class FlowRadioGroup extends LinearLayout {
	/**
	 * Id of the checked button, or NO_ID when none has been recorded.
	 */
	private int mCheckedId = View.NO_ID;
	/**
	 * Set while the old button is unchecked from code, so the callback that this triggers is
	 * ignored.
	 */
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uncheck events are ignored; only a newly checked button changes the state.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			// 取消之前选中的按钮
			if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
				// findViewById searches the whole subtree, so the old button is found however
				// deeply it is nested.
				View old = findViewById(mCheckedId);
				if (old instanceof RadioButton) {
					mProtectFromCheckedChange = true;
					((RadioButton) old).setChecked(false);
					mProtectFromCheckedChange = false;
				}
			}
			// The new id is recorded after the old button is cleared. For example, checking button
			// 7 while 3 is recorded unchecks 3 and then stores 7.
			mCheckedId = buttonView.getId();
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(FlowRadioGroup.this, mCheckedId);
			}
		}
	};

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindRadioButtons(this);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
		// Rebinding here also picks up buttons added after inflation and refreshes mCheckedId from
		// their current checked state.
		bindRadioButtons(this);
	}

	// 找出所有层级的RadioButton，接管其选中事件
	private void bindRadioButtons(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				if (button.getId() == View.NO_ID) {
					// Buttons need ids because the selection is tracked and looked up by id only.
					button.setId(View.generateViewId());
				}
				button.setOnCheckedChangeListener(childListener);
				if (button.isChecked()) {
					// When several buttons start out checked, the last one met in depth-first
					// order is the one recorded.
					mCheckedId = button.getId();
				}
			} else if (child instanceof ViewGroup) {
				bindRadioButtons((ViewGroup) child);
			}
		}
	}
}
