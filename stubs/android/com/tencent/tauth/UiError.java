package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.UiError: what onError is handed when a share fails;
 * the app reads nothing from it.
 */
public class UiError {
}
