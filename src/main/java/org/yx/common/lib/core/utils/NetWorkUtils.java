/*
 * Network helpers: a connectivity check, a host name lookup, and a dialog that offers to open the
 * system wireless settings when the user is offline.
 */
package org.yx.common.lib.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * @Description:网络状态与设置
 */
public class NetWorkUtils {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 解析主机名得到IP地址
	 */
	public static String getIpAddress(String host) throws UnknownHostException {
		// Resolution goes through InetAddress, so it may perform a DNS lookup, and it throws
		// UnknownHostException when the name cannot be resolved.
		return InetAddress.getByName(host).getHostAddress();
	}

	/**
	 * 打开系统网络设置
	 */
	public static void setNetWorkIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Needed when context is not an Activity, since starting an activity from another context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 提示网络未连接，可转到网络设置
	 */
	public static void showSetNetworkUI(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("网络设置")
				.setMessage("网络未连接，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setNetWorkIntent(activity);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
