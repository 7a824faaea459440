/*
 * Accepts every incoming file transfer and saves it under the current user's root folder, keeping
 * only the file name. It finishes the voice message that MyChatManagerListener parked under that
 * name. A worker thread receives the file, looks up the parked MsgBean by file name and sender,
 * fills in the local path and statuses, and waits for the transfer to end. Only a complete
 * transfer is stored and announced, after which the cache entry is removed. The cache is static
 * and shared through the singleton.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.LogUtils;

public class MyFileTransferListener implements FileTransferListener {
	private Context context;

	private static MyFileTransferListener instance;
	/**
	 * Maps bare file names to waiting MsgBeans. It is created only in getInstance, so addFileMsg
	 * and the other accessors expect getInstance to have run first.
	 */
	private static Map<String, MsgBean> caech;

	public MyFileTransferListener(Context context) {
		this.context = context;
	}

	public static MyFileTransferListener getInstance(Context context) {
		if (instance == null) {
			// The application context is stored whatever context the caller passes in.
			instance = new MyFileTransferListener(context.getApplicationContext());
			if (MyFileTransferListener.caech == null) {
				MyFileTransferListener.caech = new HashMap<String, MsgBean>();
			}
		}
		return instance;
	}

	synchronized public void addFileMsg(String fileName, MsgBean msg) {
		MyFileTransferListener.caech.put(fileName, msg);
	}

	synchronized public void removeFileMsg(String fileName) {
		if (MyFileTransferListener.caech.containsKey(fileName)) {
			MyFileTransferListener.caech.remove(fileName);
		}
	}

	/**
	 * A bean is returned only if the key exists and its user name matches ignoring case: key
	 * "a.amr" stored for "Bob" matches requestor user "bob". Any other case returns null.
	 */
	synchronized public MsgBean getMsgBean(String fileName, String userName) {
		if (MyFileTransferListener.caech.containsKey(fileName)) {
			if (MyFileTransferListener.caech.get(fileName).getUserName().equalsIgnoreCase(userName)) {
				return MyFileTransferListener.caech.get(fileName);
			}
		}
		return null;
	}

	@Override
	public void fileTransferRequest(final FileTransferRequest request) {
		final IncomingFileTransfer transfer = request.accept();
		File myFile1 = new File(FileUtils.getInstance(context).getfile_root_path(MainApplication.getUsername()));
		if (!myFile1.exists()) {
			myFile1.mkdirs();
		}
		// 只取文件名部分，防止路径穿越
		final File file = new File(FileUtils.getInstance(context).getfile_root_path(MainApplication.getUsername()) + new File(request.getFileName()).getName());
		// Receiving runs on its own thread because it waits for the transfer to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					transfer.recieveFile(file);
					// The text before the first "@" of the requestor JID is the user name, for
					// example "bob@host/res" gives "bob".
					String fromUser = request.getRequestor().split("@")[0];
					// The saved file's name equals the sender's name stripped of directories,
					// which is the key MyChatManagerListener stored.
					MsgBean msgBeanInfo = getMsgBean(file.getName(), fromUser);
					msgBeanInfo.setFilePath(file.getPath());
					msgBeanInfo.setFilestatus("0");
					msgBeanInfo.setMsgstatus("1");
					LogUtils.i("MyFileTransferListener",String.valueOf(transfer.isDone()));
					// 等待传输结束
					while (!transfer.isDone()) {
						LogUtils.i("info", "process:" + transfer.getProgress());
					}

					// Only a complete status stores the message. Any other final status, refused
					// included, stores nothing and leaves the cache entry in place.
					if (transfer.getStatus().equals(FileTransfer.Status.complete)) {
						LogUtils.i("info", "Done+status:" + transfer.getStatus());
						LogUtils.i("info", "Done+process:" + transfer.getProgress());
						sendMessage(fromUser, msgBeanInfo);
						// The entry is removed after storing, so a later transfer with the same
						// name cannot pick up this message.
						removeFileMsg(file.getName());
					} else {
						if (transfer.getStatus().equals(FileTransfer.Status.refused)) {
							 
						}
					}
				} catch (XMPPException e) {
					// A failed receive is only logged; the parked message is neither stored nor
					// removed.
					e.printStackTrace();
				}

			}

			// Follows the same steps as the ordinary chat branch of MyChatManagerListener: a
			// history insert, the sender broadcast, a topic "8" conversation row, the tab row,
			// refresh broadcasts, and a notification unless chat status is 1.
			private void sendMessage(String fromUser, MsgBean msgBeanInfo) {
				ChatHistoryProvider.getInstance(context).insert(msgBeanInfo);
				Intent intent = new Intent();
				intent.setAction("b_ChatMsgReceiver_Action");
				intent.putExtra("FROMUSER", fromUser);
				context.sendBroadcast(intent);
				// 对应会话状态表
				CommunicationBean tmpBean = new CommunicationBean();
				tmpBean.setType("0"); // 单聊
				tmpBean.setTopic("8"); // 聊天消息
				tmpBean.setUid("");
				tmpBean.setUsername(MainApplication.getUsername());
				tmpBean.setFriendname(fromUser);
				tmpBean.setLastmessage(msgBeanInfo.getMsg());
				tmpBean.setCreatetime(msgBeanInfo.getDate());
				tmpBean.setUpdatetime(msgBeanInfo.getDate());
				tmpBean.setStatus("0");
				tmpBean.setRemark("");
				tmpBean.setMaxicode("");
				tmpBean.setNewmsgcount(0);
				tmpBean.setNewmucname("");
				CommunicationProvider.getInstance(context).insert(tmpBean);

				// 更新tab对应的所有业务
				MainItemBean mainItemBean = new MainItemBean();
				mainItemBean.setTabid(200);
				mainItemBean.setItem1(10000001);
				MainItemProvider.getInstance(context).insert(mainItemBean);
				Intent intentcomm = new Intent();
				intentcomm.setAction("b_Communication_Action");
				context.sendBroadcast(intentcomm);
				Intent intentcheckAlert = new Intent();
				intentcheckAlert.setAction("b_checkUnReadMsg_Action");
				context.sendBroadcast(intentcheckAlert);
				// 接受文件提示
				if (MainApplication.getInstance().getChatStatus() != 1) {
					// 产生提示
					NotifyBuilder.creatNotify(context, fromUser, "发来消息", "新消息提醒!", ChatActivity.class);
				}
			}
		}).start();
	}

}
