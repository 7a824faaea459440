/*
 * Sends a local file to a chat user over an existing XMPP connection using Smack file transfer.
 */
package org.yx.common.lib.core.utils;

import java.io.File;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class FileTransferUtils {
	/**
	 * 指定文件发送对象
	 */
	public static OutgoingFileTransfer sendTransfer;

	public static void sendFile(String jid,String filename,String xmppHost,XMPPConnection xmppConnection) throws XMPPException{
		FileTransferManager sendFilemanager = new FileTransferManager(xmppConnection);
		// Addresses the peer as jid@xmppHost/Smack, so only a session logged in under the Smack
		// resource is targeted.
		sendTransfer = sendFilemanager.createOutgoingFileTransfer(jid+"@"+xmppHost+"/Smack");
		sendTransfer.sendFile(new File(filename), "send file");
	}
}
