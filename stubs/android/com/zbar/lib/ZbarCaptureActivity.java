package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the ZBar scanner module's ZbarCaptureActivity (a camera device). There is no camera
 * here, so nothing is scanned and the result is RESULT_CANCELED, unless the starting Intent carries
 * the text of a frame in EXTRA_SCAN_TEXT (as a test supplies): that text comes back as the "result"
 * extra with RESULT_QRCODE, the code BusinessCheckActivity waits for. No layout.
 */
public class ZbarCaptureActivity extends Activity {

	/** BusinessCheckActivity.RESULT_QRCODE */
	public static final int RESULT_QRCODE = 0x0f;
	public static final String EXTRA_SCAN_TEXT = "scan_text";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_QRCODE, new Intent().putExtra("result", text));
		}
		finish();
	}
}
