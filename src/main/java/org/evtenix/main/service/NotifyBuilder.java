/*
 * Posts a status-bar notification about a user that opens the given activity class when tapped.
 * The ticker shows the friend's display name when a friend record exists, otherwise the raw name.
 * Sound, vibration and whether the notification is posted at all come from the message-reminder
 * settings.
 */
package org.evtenix.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.galvomex.business.R;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.system.SysProperty;

/**
 * 创建通知栏：处理接收服务器推送过来的消息通知
 */
public class NotifyBuilder {

	/**
	 * 在系统顶端创建提示文字
	 */
	public static void creatNotify(Context context, String fromname,
			String contentTitle, String contextText, Class<?> cls) {
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.bnew_notify_icon;

		String text = null;
		FriendBean bean = FriendsProvider
				.getInstance(context).getContactByName(fromname);
		if (bean != null) {
			text = UserHelper.ShowFriendName(bean) + ": " + contentTitle;
		} else {
			text = fromname + ": " + contentTitle;
		}
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, text, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 自动消失

		// 跳转活动
		Intent notiIntent = new Intent(context, cls);
		notiIntent.putExtra("friendname", fromname);
		notiIntent.putExtra("isCommunication", true);
		notiIntent.putExtra("CURRENT", 2);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a new notification replace the extras of
		// any pending intent for the same activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notiIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, UserHelper.ShowFriendName(bean), contextText,
				pendingIntent);

		SysProperty.MessageRemind msgRemind = new SysProperty()
				.getMsgRemindInstance(context);
		String voiceUri = msgRemind.newmessage_voice;
		// A configured sound URI takes precedence; without one the system default sound is used.
		if (msgRemind.isOpenSound) {
			if (voiceUri != null) {
				notification.sound = Uri.parse(voiceUri);
			} else {
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.defaults = Notification.DEFAULT_SOUND;
			}
		}
		if (msgRemind.isOpenShake) {// 是否震动
			// Vibration is ORed into defaults, so it is added to the default sound instead of
			// replacing it.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (msgRemind.isReceiveNewMsgNotiy) {// 发送通知到通告栏
			// The fixed id 1 means each new notification replaces the previous one.
			nManager.notify(1, notification);
		}

	}

}
