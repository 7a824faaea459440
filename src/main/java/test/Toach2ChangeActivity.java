/*
 * Demo activity that swaps a PressBotton's image to the selected colour while it is pressed.
 */
package test;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.bravitix.widget.PressBotton;

import org.galvomex.business.R;

/**
 * 触摸换图：按住 PressBotton 时换成选中的图，松开后换回。
 */
public class Toach2ChangeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_toach2change);
		final PressBotton pressBotton = (PressBotton) findViewById(R.id.demo_press_botton);
		pressBotton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressBotton.setImageResource(R.color.demo_tab_selected);
					break;
				case MotionEvent.ACTION_UP:
				// Cancel is handled like up, so the image is restored when the gesture is taken
				// away, for example by a scrolling parent.
				case MotionEvent.ACTION_CANCEL:
					pressBotton.setImageResource(R.color.demo_tab_normal);
					break;
				}
				// Returning false does not consume the event, leaving it to the view's own touch
				// handling and any click listener.
				return false;
			}
		});
	}
}
