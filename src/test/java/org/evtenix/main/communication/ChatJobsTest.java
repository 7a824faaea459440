/*
 * Tests the chat flows that start on the "消息" tab: the conversation list, text with emoji, voice,
 * pictures, files, resending, history paging, long-press menus and profile links. The peer is
 * ChatBase's `other` client. upload() and download() talk to the stub server's HTTP file service
 * on port 8080, and speak() fakes a recording by writing the recorder's output file. Each test
 * starts with login() or openChat(). It then checks what the peer's inbox receives and what the
 * app stored in its chat history and conversation provider.
 */
package org.evtenix.main.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.evtenix.main.StandIn;
import org.evtenix.main.communication.view.RecordView;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.manager.CooperateManagerDetailActivity;
import org.evtenix.main.manager.DownloadActivity;
import org.evtenix.main.manager.PicPagerActivity;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.business.R;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.yx.common.lib.core.utils.StrUtil;

/** 两个好友之间从“消息”页开始的聊天；另一方是测试自己的 Smack 客户端。 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatBase {

	/** 另一部手机把文件传到 HTTP 文件服务，返回服务器路径。 */
	static String upload(String name, byte[] data) throws Exception {
		// Sends a hand-built multipart body with one part, profile_picture, and returns
		// StrUtil.splitNum applied to the response text as the server path.
		HttpURLConnection c = (HttpURLConnection) new URL("http://chat.example:8080/fileUploadDown/upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BOUNDARY");
		try (OutputStream out = c.getOutputStream()) {
			// The opening boundary, part headers and blank line come before the data;
			// "--BOUNDARY--" closes the body.
			out.write(("--BOUNDARY\r\nContent-Disposition: form-data; name=\"profile_picture\"; filename=\"" + name
					+ "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--BOUNDARY--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response sends the request, and an error status makes getInputStream throw.
		try (InputStream in = c.getInputStream()) {
			return StrUtil.splitNum(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static byte[] download(String path) throws Exception {
		// path is relative to the server, such as the "/fileUploadDown/..." values returned by
		// upload().
		try (InputStream in = new URL("http://chat.example:8080" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
	}

	/** 长按后弹出的“删除/复制/下载到本地”菜单里选第 i 项。 */
	static void menu(int i) {
		// The arguments (null, i, i) reach the menu's listener as position i with id i.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) content.findViewById(R.id.listView)).performItemClick(null, i, i);
	}

	/** 按住录音键说 2 秒：宿主的录音机不产生声音，测试替“麦克风”把声音写进录音机的输出文件。 */
	static byte[] speak(RecordView record) throws Exception {
		// ACTION_DOWN starts recording. The private "recorder" field is read by reflection to get
		// the output path that the shadow recorder reports.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		MediaRecorder recorder = ReflectionHelpers.getField(record, "recorder");
		// nanoTime makes each recording's bytes different, so two voices in one test can be told
		// apart exactly.
		byte[] voice = ("#!AMR\n" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), voice);
		// Moving the looper clock forward 2.1 s makes the clip count as 2 seconds, which gives the
		// time "2" and the text "2秒语音" asserted later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return voice;
	}

	@Test
	public void conversationsCountUnreadOpenAndDelete() throws Exception {
		XMPPConnection third = login(1)[0];
		CommunicationProvider conversations = CommunicationProvider.getInstance(main);
		// Two messages come from b and one from the third friend, so there are two conversations
		// and b's unread count is 2.
		say(other, a, MsgBean.TYPE[3], "你好", "filepath", "filesize");
		say(other, a, MsgBean.TYPE[3], "在吗f002", "filepath", "filesize");
		say(third, a, MsgBean.TYPE[3], "报价", "filepath", "filesize");
		ListView list = comm.findViewById(R.id.chat_list);
		StandIn.await("两个会话", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& count(conversations, b) == 2);
		StandIn.show(comm);
		assertEquals(View.VISIBLE, main.findViewById(R.id.communotify_image).getVisibility());

		// The row order is not fixed, so b's row is found by friend name.
		int pos = b.equals(((CommunicationBean) list.getAdapter().getItem(0)).getFriendname()) ? 0 : 1;
		shadowOf(list).performItemClick(pos);
		assertEquals(b, StandIn.next(comm, ChatActivity.class).getIntent().getStringExtra("friendname"));
		// Opening the chat must reset b's unread count to 0.
		StandIn.await("未读清零", 5000, () -> count(conversations, b) == 0);
		// 另一位好友的会话还未读：红点留着
		assertEquals(View.VISIBLE, main.findViewById(R.id.communotify_image).getVisibility());

		// Long-pressing the row and confirming deletes b's conversation, leaving only the third
		// friend's.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		confirm();
		StandIn.await("删除会话", 5000, () -> list.getAdapter().getCount() == 1);
		assertEquals(1, conversations.getChatListAll().size());

		comm.findViewById(R.id.netremind_ll).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(comm).getNextStartedActivity().getAction());
	}

	/**
	 * Returns the friend's unread count, or -1 if there is no conversation with them.
	 */
	static int count(CommunicationProvider p, String friend) {
		for (CommunicationBean c : p.getChatListAll())
			if (c.getFriendname().equals(friend))
				return c.getNewmsgcount();
		return -1;
	}

	@Test
	public void textWithEmojiReachesTheFriend() throws Exception {
		openChat(1);
		// An empty send shows only a toast; nothing goes out.
		send("");
		assertEquals("亲，说点什么吧！", ShadowToast.getTextOfLatestToast());

		chat.findViewById(R.id.image_face1).performClick();
		idle();
		// The face dialog's content holds a GridView as its first child. Item 3 inserts the code
		// "f003" into the input.
		GridView faces = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		faces.performItemClick(null, 3, 3);
		EditText input = chat.findViewById(R.id.et_sendmessage);
		input.append("好的");
		assertEquals("f003好的", input.getText().toString());
		chat.findViewById(R.id.btn_send).performClick();

		StandIn.await("对方收到", 10000, () -> inbox.size() == 1);
		MsgBean got = inbox.get(0);
		// The peer receives type "normal", sender a, receiver b and direction "IN". History row 1
		// holds the copy stored as "OUT", after b's first message in row 0.
		assertEquals("normal", got.getType());
		assertEquals("f003好的", got.getMsg());
		assertEquals(a, got.getUserName());
		assertEquals(b, got.getReceive());
		assertEquals("IN", got.getFrom());
		assertEquals("OUT", history().get(1).getFrom());
		assertEquals("f003好的", history().get(1).getMsg());
		assertEquals("f003好的", CommunicationProvider.getInstance(chat).getChatListAll().get(0).getLastmessage());
		assertEquals("", input.getText().toString());
	}

	/** 应用（名册里的出席）是否看到 who 在线：ChatActivity 以此决定语音直接传送还是上传。 */
	boolean online(String who) {
		return XmppConnectionManager.getConnection(chat).getRoster().getPresence(who + "@chat.example").isAvailable();
	}

	@Test
	public void voiceGoesByFileTransferOrByUpload() throws Exception {
		openChat(1);
		File received = new File(chat.getCacheDir(), "received.amr");
		// Accepts any incoming transfer into received. Failures are rethrown as AssertionError on
		// Smack's thread.
		new FileTransferManager(other).addFileTransferListener((FileTransferRequest req) -> {
			try {
				req.accept().recieveFile(received);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		chat.findViewById(R.id.record_img).performClick();
		RecordView record = chat.findViewById(R.id.record_btn);
		assertEquals(View.VISIBLE, record.getVisibility());

		// 对方在线：语音消息带文件名，文件随后直接传过去
		StandIn.await("看到对方在线", 10000, () -> online(b));
		byte[] voice = speak(record);
		// received.length() grows while the file is being written, so both the message and a
		// complete file are awaited.
		StandIn.await("直接传送", 20000, () -> inbox.size() == 1 && received.length() == voice.length);
		assertArrayEquals(voice, Files.readAllBytes(received.toPath()));
		MsgBean sent = inbox.get(0);
		assertEquals("record", sent.getType());
		assertEquals("2", sent.getTime());
		assertEquals("2秒语音", sent.getMsg());
		// The message carries only the file name of the sender's local path.
		assertEquals(new File(last().getFilePath()).getName(), sent.getFilePath());

		// 对方离线：先上传，消息带服务器路径，对方上线后收到
		StandIn.quit(other);
		StandIn.await("看到对方下线", 10000, () -> !online(b));
		byte[] voice2 = speak(record);
		// The third message must have a status other than "0" and no toast must have been shown,
		// which means the upload and send succeeded.
		StandIn.await("上传后发送", 10000, () -> history().size() == 3 && !"0".equals(history().get(2).getMsgstatus())
				&& ShadowToast.shownToastCount() == 0);
		List<MsgBean> later = new CopyOnWriteArrayList<MsgBean>();
		// The listener is attached before login so that offline messages delivered during login
		// are caught.
		XMPPConnection back = StandIn.other(null, null);
		inbox(back, later);
		back.login(b, PW, "Smack");
		StandIn.await("离线消息", 10000, () -> later.size() == 1);
		assertTrue(later.get(0).getFilePath().startsWith("/fileUploadDown/"));
		assertArrayEquals(voice2, download(later.get(0).getFilePath()));

		// 点自己的语音行就播放，并记为已听
		row(2, R.id.formclient_row_msg_out).performClick();
		// Playing marks the message as listened to, filestatus "1".
		StandIn.await("已听", 5000, () -> "1".equals(history().get(2).getFilestatus()));
	}

	/** 语音给离线的好友，好友在这部手机上登录后点开：下载到录音目录再播放；好友在线时同样的语音直接存下。 */
	@Test
	public void voiceToAnOfflineFriendIsDownloadedOnceAndPlayed() throws Exception {
		openChat(1);
		// b goes offline before recording, so the voice is uploaded instead of transferred.
		StandIn.quit(other);
		StandIn.await("看到对方下线", 10000, () -> !online(b));
		chat.findViewById(R.id.record_img).performClick();
		byte[] voice = speak((RecordView) chat.findViewById(R.id.record_btn));
		StandIn.await("上传后发送", 10000, () -> history().size() == 2 && !"0".equals(history().get(1).getMsgstatus()));

		// The app logs out of a and logs in as b. history() still uses the same a and b names.
		LoginRecordProvider.getInstance(chat).logout();
		comm = StandIn.tab(StandIn.login(b, PW), "COMMUNICATION");
		ListView list = comm.findViewById(R.id.chat_list);
		// Waits for the one offline voice to be stored and for the conversation list to fill.
		StandIn.await("离线语音", 15000, () -> history().size() == 1 && list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (a.equals(((CommunicationBean) list.getAdapter().getItem(i)).getFriendname()))
				shadowOf(list).performItemClick(i);
		chat = StandIn.next(comm, ChatActivity.class);
		String server = last().getFilePath();
		assertTrue(server.startsWith("/fileUploadDown/"));
		// Clicking the last row's message view starts the download.
		row(adapter().getCount() - 1, R.id.formclient_row_msg).performClick();
		String local = chat.RECORD_ROOT_PATH + new File(server).getName();
		// Done means the stored path is now the local file and the private mPlayer field has been
		// set.
		StandIn.await("下载后播放", 10000, () -> local.equals(last().getFilePath()) && ReflectionHelpers.getField(chat, "mPlayer") != null);
		assertArrayEquals(voice, Files.readAllBytes(new File(local).toPath()));
		assertEquals(local, history().get(0).getFilePath());
		assertEquals("1", history().get(0).getFilestatus());

		XMPPConnection phoneOfA = StandIn.other(a, PW);
		// a, online on a separate test client, sends a voice with an uploaded path while b is
		// logged in on the app. The stored path stays the server path.
		say(phoneOfA, b, MsgBean.TYPE[0], "1秒语音", upload("1.amr", voice), "filesize");
		StandIn.await("在线收到语音", 10000, () -> history().size() == 2 && last().getFilePath().startsWith("/fileUploadDown/"));
		StandIn.quit(phoneOfA);
	}

	@Test
	public void pictureIsShrunkUploadedAndSent() throws Exception {
		openChat(1);
		chat.findViewById(R.id.btn_add).performClick();
		chat.findViewById(R.id.send_pic).performClick();
		// Item 1 of the picture dialog opens an ACTION_GET_CONTENT picker for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = new File(chat.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 1600×1200 PNG in the cache directory stands for the picked image.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker result returns the file's URI to the chat.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		StandIn.await("对方收到图片", 10000, () -> inbox.size() == 1);
		MsgBean got = inbox.get(0);
		assertEquals("photo", got.getType());
		MsgBean mine = history().get(1);
		assertEquals(new File(mine.getFilePath()).getName(), got.getMsg());
		// The server copy must equal the file the app stored locally, not the original photo.png.
		assertArrayEquals(Files.readAllBytes(new File(mine.getFilePath()).toPath()), download(got.getFilePath()));
		assertEquals("1", history().get(1).getTime());
	}

	/** 从 FileListActivity 选 SD 卡上的一个文件交还给聊天界面。 */
	void pickFile(File file) throws Exception {
		chat.findViewById(R.id.btn_add).performClick();
		chat.findViewById(R.id.send_file).performClick();
		IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		FileListActivity files = Robolectric.buildActivity(FileListActivity.class, started.intent).setup().get();
		ListView list = files.findViewById(R.id.frmfiles_listview);
		// Items are compared with File.equals, so the list must hold File objects with the same
		// path.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (file.equals(list.getAdapter().getItem(i)))
				shadowOf(list).performItemClick(i);
		assertTrue(files.isFinishing());
		shadowOf(chat).receiveResult(started.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		chat.findViewById(R.id.btn_add).performClick();
	}

	@Test
	public void fileIsUploadedAndSentWithItsSizeUpToTenMegabytes() throws Exception {
		openChat(1);
		File file = new File(Environment.getExternalStorageDirectory(), "报价单.txt");
		Files.write(file.toPath(), "单价 12 元".getBytes(StandardCharsets.UTF_8));
		pickFile(file);
		StandIn.await("对方收到文件", 10000, () -> inbox.size() == 1);
		MsgBean got = inbox.get(0);
		assertEquals("file", got.getType());
		assertEquals("报价单.txt", got.getMsg());
		// The file size is sent as the byte count in decimal.
		assertEquals(String.valueOf(file.length()), got.getFilesize());
		assertArrayEquals(Files.readAllBytes(file.toPath()), download(got.getFilePath()));

		File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
		try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
			// 10 MiB plus one byte, just over the limit, which must be refused with a toast.
			r.setLength(10 * 1024 * 1024 + 1);
		}
		pickFile(big);
		assertEquals("文件大小不能超过10M", ShadowToast.getTextOfLatestToast());
		// Waits 1 s and idles so that any send that wrongly started would show up. The peer must
		// still have only one message, and the last item keeps status "0".
		Thread.sleep(1000);
		idle();
		assertEquals(1, inbox.size());
		assertEquals("0", last().getMsgstatus());
	}

	@Test
	public void failedTextIsResentOnConfirm() throws Exception {
		openChat(1);
		ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline, so the send is stored
		// with status "0" and the fail icon shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		send("稍后再发");
		assertEquals("0", history().get(1).getMsgstatus());
		assertEquals(View.VISIBLE, row(1, R.id.msgfail_image_out).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(net);
		// With the network restored, clicking the fail icon and confirming resends the message.
		// The status becomes "1" and the icon is GONE.
		row(1, R.id.msgfail_image_out).performClick();
		idle();
		confirm();
		StandIn.await("重发", 10000, () -> inbox.size() == 1);
		assertEquals("稍后再发", inbox.get(0).getMsg());
		assertEquals("1", history().get(1).getMsgstatus());
		assertEquals(View.GONE, row(1, R.id.msgfail_image_out).getVisibility());
	}

	@Test
	public void historyLoadsTenAtATimeOldestOnTop() throws Exception {
		openChat(12);
		// Of 12 messages only the newest 10 are shown, so the first item is "消息3".
		assertEquals(10, adapter().getCount());
		assertEquals("消息3", ((MsgBean) adapter().getItem(0)).getMsg());
		ListView list = chat.findViewById(R.id.chat_listview);
		list.setSelection(0);
		idle();
		// A pull-down drag from the top (down at y 0, move and up at y 600) loads the older
		// messages. The 1 s idle runs the work it posts.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(12, adapter().getCount());
		assertEquals("消息1", ((MsgBean) adapter().getItem(0)).getMsg());
		assertEquals("消息12", last().getMsg());
	}

	@Test
	public void receivedPictureOpensInThePagerAndDownloads() throws Exception {
		openChat(1);
		// One of the app's own drawables supplies real PNG bytes.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/img_head_out.png").toPath());
		String path = upload("shop.png", png);
		say(other, a, MsgBean.TYPE[2], "shop.png", path, "filesize");
		StandIn.await("图片行", 10000, () -> adapter().getCount() == 2);

		row(1, R.id.formclient_row_pic).performClick();
		PicPagerActivity pager = StandIn.next(chat, PicPagerActivity.class);
		// The pager's IMAGES extra holds the full URL, the server host plus path.
		assertArrayEquals(new String[] { "http://chat.example:8080" + path },
				pager.getIntent().getStringArrayExtra("com.bravitix.merchant.imageloader.IMAGES"));

		row(1, R.id.formclient_row_pic).performLongClick();
		idle();
		menu(1);
		// Item 1 of the long-press menu downloads the picture, and filestatus "6" marks it done.
		StandIn.await("下载完成", 10000, () -> "6".equals(last().getFilestatus()));
		// The picture is saved under the "ysb" picture root with the server file name.
		File saved = new File(FileUtils.getInstance(chat).getpicture_root_path("ysb"),
				new File(path).getName());
		assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content);
		assertTrue(text.getText().toString().startsWith("下载完成"));
	}

	@Test
	public void receivedFileDownloadsThenOpens() throws Exception {
		openChat(1);
		byte[] data = "合同正文".getBytes(StandardCharsets.UTF_8);
		String path = upload("合同.txt", data);
		say(other, a, MsgBean.TYPE[1], "合同.txt", path, String.valueOf(data.length));
		StandIn.await("文件行", 10000, () -> adapter().getCount() == 2);
		// Before any download, the file row's status text is "下载".
		assertEquals("下载", ((TextView) row(1, R.id.filemsg_filestatus)).getText().toString());

		row(1, R.id.filemsg_ll).performClick();
		idle();
		IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ChatActivity.DOWNLOADFILE_REQUEST, started.requestCode);
		DownloadActivity down = Robolectric.buildActivity(DownloadActivity.class, started.intent).setup().get();
		down.findViewById(R.id.download_btn).performClick();
		StandIn.await("下载完成", 10000, () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		down.findViewById(R.id.reg_back_btn).performClick();
		// The result is passed back with null data.
		shadowOf(chat).receiveResult(started.intent, shadowOf(down).getResultCode(), null);

		// After the download filestatus is "true", and the same click now opens the local file
		// with ACTION_VIEW.
		assertEquals("true", history().get(1).getFilestatus());
		row(1, R.id.filemsg_ll).performClick();
		idle();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertArrayEquals(data, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
	}

	@Test
	public void longPressCopiesOrDeletesAText() throws Exception {
		openChat(1);
		send("地址：中山路 8 号");
		row(1, R.id.formclient_row_msg_out).performLongClick();
		idle();
		// Menu item 1 copies the text to the clipboard. Item 0 later deletes it from both the list
		// and the history, leaving b's first message.
		menu(1);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("地址：中山路 8 号", clip.getPrimaryClip().getItemAt(0).getText().toString());

		row(1, R.id.formclient_row_msg_out).performLongClick();
		idle();
		menu(0);
		assertEquals(1, adapter().getCount());
		assertEquals(1, history().size());
	}

	@Test
	public void profilesAndCooperationCardsOpenFromTheChat() throws Exception {
		openChat(1);
		chat.findViewById(R.id.info_btn).performClick();
		Intent info = shadowOf(chat).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(b, info.getStringExtra("friendname"));

		// Row 0 is b's incoming message, and its head opens b's profile. The head on a's own row
		// opens SelfInfoActivity instead.
		row(0, R.id.img_head_out).performClick();
		idle();
		assertEquals(b, StandIn.next(chat, FriendInfoActivity.class).getIntent().getStringExtra("friendname"));
		send("好");
		row(1, R.id.img_head_out_out).performClick();
		idle();
		assertEquals(SelfInfoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		String offer = "{\"title\":\"九折\",\"preferid\":\"7\"}";
		// A TYPE[6] message carries this card JSON. Clicking it opens the detail screen with topic
		// "5" and the raw JSON.
		say(other, a, MsgBean.TYPE[6], offer, "filepath", "filesize");
		StandIn.await("合作卡片", 10000, () -> adapter().getCount() == 3);
		row(2, R.id.formclient_row_msg).performClick();
		idle();
		Intent card = shadowOf(chat).getNextStartedActivity();
		assertEquals(CooperateManagerDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("5", card.getStringExtra("topic"));
		assertEquals(offer, card.getStringExtra("cooperdetailmsg"));

		// 不在通讯录里的人发来的会话：资料按钮只提示来历不明
		String c = StandIn.account(PW);
		// c is not in a's roster, so opening c's conversation and pressing info shows a warning
		// instead of a profile.
		say(StandIn.other(c, PW), a, MsgBean.TYPE[3], "你好，我是供货商", "filepath", "filesize");
		ListView list = comm.findViewById(R.id.chat_list);
		StandIn.await("陌生人的会话", 10000, () -> list.getAdapter().getCount() == 2);
		// The row order is not fixed, so c's row is chosen by friend name.
		shadowOf(list).performItemClick(c.equals(((CommunicationBean) list.getAdapter().getItem(0)).getFriendname()) ? 0 : 1);
		StandIn.next(comm, ChatActivity.class).findViewById(R.id.info_btn).performClick();
		TextView warning = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content);
		assertEquals("该用户（对方友说号）不在您的通讯录里，来历不明！", warning.getText().toString());
	}
}
