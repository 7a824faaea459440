package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the Tencent QQ Open SDK's com.tencent.connect.share.QzoneShare: sharing to Qzone.
 * QQ is not installed here, so a share ends in onError.
 */
public class QzoneShare {

	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError());
	}

	public void releaseResource() {
	}
}
