/*
 * Receives WeChat SDK callbacks: each incoming intent, at creation or through onNewIntent, is
 * handed to the SDK, which calls back onReq or onResp; onResp maps the error code, logs it and
 * closes the activity.
 */
package org.galvomex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static boolean  shareTypeIsInv=true;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);//微信的
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent() in step with the intent just delivered.
		setIntent(intent);
		api.handleIntent(intent, this);//微信的
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result=1;

		// Maps SDK codes to 0 for success, -2 for cancel, -4 for denied and 1 for anything else.
		switch (resp.errCode) {//微信的
		case BaseResp.ErrCode.ERR_OK:
			result = 0;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = -2;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = -4;
			break;
		default:
			result = 1;
			break;
		}

		Log.d("微信返回结果",result+"   "+resp.toString());
		// Closes the activity after every response, whatever the code.
		finish();
	}
}
