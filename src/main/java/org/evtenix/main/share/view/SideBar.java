/*
 * Draws the 28 index letters evenly down its height and turns vertical touches into a letter.
 * dispatchTouchEvent maps the touch y to a row, highlights it through choose, reports each new row
 * to the listener and shows it in the optional TextView. Lifting or cancelling the touch clears
 * the highlight and hides the TextView.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条："@"、A-Z、"#"，触摸时回调所在字母并在TextView中显示
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "@", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * Index of the highlighted letter, or -1 when none is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 显示当前触摸字母的TextView */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal slice; for example, a height of 560 px gives 20 px per letter.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		// The text size is 80% of the smaller of the slice height and the view width, so each
		// letter fits both ways.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// Centers the glyph vertically in its slice by offsetting with the midpoint of ascent
			// and descent.
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// For example, with a height of 560 a touch at y 45 gives 45 / 560 * 28 = 2.25, which
		// truncates to 2, the letter "B". A touch slightly above the top also truncates to 0.
		// Larger negative values, or y past the bottom, fall outside 0..27 and are rejected below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// A translucent dark background marks the bar as pressed for every event that does not end
		// the touch.
		setBackgroundColor(0x40000000);
		// The listener fires only when the row changes, so moving within one letter sends nothing.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Always returning true keeps the whole gesture on this view.
		return true;
	}
}
