package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.IUiListener: the outcome of a share.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
