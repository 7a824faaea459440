package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp: the WeChat app's answer, with the result codes WXEntryActivity tells apart.
 */
public abstract class BaseResp {

	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
