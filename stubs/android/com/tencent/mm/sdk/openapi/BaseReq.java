package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq: a request to the WeChat app.
 */
public abstract class BaseReq {

	public String transaction;
}
