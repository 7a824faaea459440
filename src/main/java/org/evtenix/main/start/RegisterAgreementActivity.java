/*
 * Shows the registration agreement inside the common title bar and closes when either of two
 * title-bar buttons is pressed, returning to the screen that opened it.
 */
package org.evtenix.main.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;

public class RegisterAgreementActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView title;
	private TextView addfriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_agreement);
		
		// Must be found before loadView runs, because loadView looks up the back button and the
		// title inside this bar.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		
		loadView();
		listenerView();
	}
	
	private void loadView() {
		
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		
		title.setText("友说注册协议");
		// The second title-bar button is reused as a visible close button with its own label and
		// padding, and onClick finishes the screen for it just as for back.
		addfriend.setText("关闭");
		addfriend.setPadding(10, 10, 10, 10);

		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
	}
	
	private void listenerView() {
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.addfriend_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
}
