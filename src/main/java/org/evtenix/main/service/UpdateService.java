/*
 * Downloads the update package on a worker thread and reports progress through a single
 * notification slot. onStartCommand starts at most one download per service instance, marks
 * updateStatus, and posts 0%. The thread then runs download, posts either the install notice or a
 * failure, and stops the service. All three notice kinds use NOTIFY_ID, so each one replaces the
 * last.
 */
package org.evtenix.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.utils.FileUtils;

/**
 * 后台下载新版本: 地址为 check_version 返回的 downloadurl(MainApplication.getupdateUrl()),
 * 通知栏显示下载进度, 下载完成后点击通知安装。下载期间 updateStatus 为3, 不再检测版本; 下载失败恢复为1。
 */
public class UpdateService extends Service {

	private static final int NOTIFY_ID = 2;

	private NotificationManager notificationManager;
	private String appName;
	/** 正在下载时不再开始第二次 */
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a download is running, or a null intent, does nothing.
		if (!downloading && intent != null) {
			downloading = true;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			appName = intent.getStringExtra("app_name");
			final String url = MainApplication.getInstance().getupdateUrl();
			// Named from the app_name extra plus ".apk" in the download folder; FileOutputStream
			// overwrites any earlier file with that name.
			final File apk = new File(FileUtils.getInstance(this).getfile_download_path("ysb"), appName + ".apk");
			MainApplication.updateStatus = 3;
			showProgress(0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean ok = download(url, apk);
					if (ok) {
						showFinished(apk);
					} else {
						MainApplication.updateStatus = 1;
						showFailed();
					}
					stopSelf();
				}
			}).start();
		}
		// After being killed, the service is not restarted, so an interrupted download is not
		// resumed.
		return START_NOT_STICKY;
	}

	/** 下载到文件, 每增加1%刷新一次进度 */
	private boolean download(String url, File apk) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when the server sends no length; progress then stays at 0%
			// and the size check below is skipped.
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long count = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					// Example: with total 2,000,000 and count 30,000, percent is 1. The notice is
					// only updated when the value rises, so there are at most 100 updates however
					// many buffers are read.
					int percent = (int) (count * 100 / total);
					if (percent > lastPercent) {
						lastPercent = percent;
						showProgress(percent);
					}
				}
			}
			out.close();
			in.close();
			// Success needs at least one byte and, when the length is known, exactly that many
			// bytes; a short read counts as failure.
			return count > 0 && (total <= 0 || count == total);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtils.closeQuietly(out);
			FileUtils.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void showProgress(int percent) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.update_version_layout);
		views.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		views.setTextViewText(R.id.notificationTitle, appName + " 正在下载");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContent(views).setOngoing(true).build();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/** 下载完成: 点击通知打开安装界面 */
	private void showFinished(File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		// The package MIME type routes the file to the installer; FLAG_ACTIVITY_NEW_TASK is
		// required because the start comes from outside an activity.
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(appName).setContentText("下载完成，点击安装").setContentIntent(pendingIntent)
				.setAutoCancel(true).build();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	private void showFailed() {
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(appName).setContentText("下载失败").setAutoCancel(true).build();
		notificationManager.notify(NOTIFY_ID, notification);
	}
}
