package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.UiError: why a share failed.
 */
public class UiError {

	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return errorCode + " " + errorMessage;
	}
}
