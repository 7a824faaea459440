package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ Open SDK's com.tencent.connect.auth.QQToken: the app's log-in
 * state with QQ. Nobody is signed in here, so it holds nothing.
 */
public class QQToken {
}
