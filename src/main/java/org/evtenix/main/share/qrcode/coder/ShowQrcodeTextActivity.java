/*
 * Shows the text passed in the Intent extra "showtext" under a title bar whose back button closes
 * the screen.
 */
package org.evtenix.main.share.qrcode.coder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;

/**
 * 好友二维码扫出来的信息
 */
public class ShowQrcodeTextActivity extends Activity {

	private LinearLayout titlebar;
	private TextView title, back_btn, addfriend, etShowText;
	private String textString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_qrcode_showtext);

		init();
		// loadView runs after init because it puts the text read there into etShowText.
		loadView();
		listenerView();
	}

	private void init() {
		Intent intent = getIntent();
		textString = intent.getStringExtra("showtext");
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title.setText("二维码信息");
		// Only the title and back button stay visible in the title bar.
		addfriend.setVisibility(View.GONE);

		etShowText = (TextView) findViewById(R.id.etShowText);
		etShowText.setText(textString);
	}

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
