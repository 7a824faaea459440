/*
 * Base activity that listens for the b_netremind_action broadcast for its whole lifetime and
 * passes each one to dealNetMind. It registers in onCreate and unregisters in onDestroy, so a
 * subclass that overrides either must call super. By default dealNetMind shows or hides an
 * optional netremind_ll banner.
 */
package org.evtenix.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import org.galvomex.business.R;
import org.evtenix.xmpp.XmppConnectionManager;

/**
 * 界面基类：接收网络状态广播(b_netremind_action)，交给dealNetMind处理
 */
public abstract class YSBaseActivity extends Activity {

	private BroadcastReceiver netMindReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealNetMind(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("b_netremind_action");
		// From API 33 the flagged form is available; RECEIVER_NOT_EXPORTED keeps other apps from
		// sending this broadcast to the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(netMindReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(netMindReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(netMindReceiver);
		super.onDestroy();
	}

	/**
	 * 处理网络状态：广播带"isonline"，intent为null时按当前连接是否已登录判断。
	 * 默认显示或隐藏界面上的"网络不给力"条(netremind_ll)，子类可重写
	 */
	protected void dealNetMind(Intent intent) {
		// If the extra is missing, the state counts as offline and the banner shows. A null intent
		// lets subclasses call dealNetMind(null) to check the live XMPP connection instead.
		boolean isonline = intent != null ? intent.getBooleanExtra("isonline", false)
				: XmppConnectionManager.getConnection(this).isAuthenticated();
		View netremind = findViewById(R.id.netremind_ll);
		// Layouts without the banner are skipped.
		if (netremind != null) {
			netremind.setVisibility(isonline ? View.GONE : View.VISIBLE);
		}
	}
}
