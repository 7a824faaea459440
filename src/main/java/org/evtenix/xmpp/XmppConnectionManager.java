/*
 * Holds one shared XMPP connection in static fields and rebuilds it on demand. `getConnection`
 * creates the connection when none exists or after `reset` has set `needClear`. It attaches a
 * single set of listeners to each new connection. Once the connection reports connected, it adds a
 * file-transfer manager. `reset` disconnects, drops the connection and the SmackAndroid helper,
 * and flags the next `getConnection` call to rebuild. `doSend` and `sendPrecese` write packets
 * only while the current connection is connected.
 */
package org.evtenix.xmpp;

import android.content.Context;

import java.util.Observer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.evtenix.main.MainApplication;
import org.evtenix.main.service.MyChatManagerListener;
import org.evtenix.main.service.MyConnectionListener;
import org.evtenix.main.service.MyFileTransferListener;
import org.evtenix.main.service.MyInvitationListener;
import org.evtenix.main.service.MyPacketListener;
import org.evtenix.main.service.MyPresenceListener;
import org.evtenix.main.service.MyRosterListener;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.xmpp.XmppConfig;
import org.yx.common.lib.core.xmpp.iq.ReIQ;

/**
 * @category XMPP 连接管理
 *
 */
public class XmppConnectionManager {

	private XmppConnectionManager() {

	}

	private static XmppConnectionManager xmppConnectionManager;
	private static XMPPConnection connection;
	private static MyPacketListener packell;
	private static MyPresenceListener presecell;
	private static MyChatManagerListener chatll;
	private static MyInvitationListener invitationll;
	private static MyRosterListener rosterll;
	private static MyConnectionListener connectionll;
	private static FileTransferManager fileManager;
	private static MyFileTransferListener filell;
	/**
	 * True once a `FileTransferManager` has been attached to the current connection; it is reset
	 * to false on every rebuild so the next connected call attaches one again.
	 */
	private volatile static boolean isAdd = false;
    private static SmackAndroid smackAndroid ;
	/**
	 * Set as a side effect of `getConnectionNew`, so it always describes the most recently built
	 * connection.
	 */
	private static ConnectionConfiguration configuration;

	/** 当前连接的配置（Smack 3.2.1 中 Connection.getConfiguration() 不是公开的） */
	public static ConnectionConfiguration getConfiguration(Context ctx) {
		// Called only for its side effect, so that `configuration` is filled in even if no
		// connection had been built yet.
		getConnection(ctx);
		return configuration;
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	private XMPPConnection getConnectionNew(boolean needClear , Context context) {

		// These are process-wide Smack settings, reapplied on every rebuild before the new
		// connection is constructed.
		Connection.DEBUG_ENABLED = false;
		ProviderManager pm = ProviderManager.getInstance();
		XmppConfig.configureConnection(pm);
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

		// The host comes from `MainApplication`, and `needClear` is passed through, so a rebuild
		// after `reset` can resolve the address afresh.
		ConnectionConfiguration connectionConfig = configuration = new ConnectionConfiguration(MainApplication.getInstance().getIPAddress(needClear), BaseConstant.SERVER_PORT,  "xmpp.example");
		connectionConfig.setSASLAuthenticationEnabled(false);
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfig.setReconnectionAllowed(true);
		connectionConfig.setSendPresence(false);
		connectionConfig.setRosterLoadedAtLogin(false);

		return new XMPPConnection(connectionConfig) {
			// smack 3.2.1 只许连接之后添加连接监听（aSmack 不限），而这里在连接之前注册
			@Override
			public void addConnectionListener(ConnectionListener listener) {
				// Null and already-registered listeners are skipped, so calling
				// `addConnectionListener` twice with the same listener registers it once.
				if (listener != null && !connectionListeners.contains(listener))
					connectionListeners.add(listener);
			}
		};
	}
	/**
	 * Set by `reset` and cleared at the end of every `getConnection` call, so it forces at most
	 * one rebuild.
	 */
	static boolean needClear = false;
	/**
	 * 
	 * @category 获取XMPP的对象,在断网重连是上一次的对象一定要清楚
	 * @param ctx
	 * @return
	 *
	 */
	public synchronized static XMPPConnection getConnection(Context ctx ) {
		// Each listener below is created once and reused, so a rebuilt connection gets the same
		// listener objects as the one it replaced.
		if (needClear || connection == null) {
			    connection = XmppConnectionManager.getInstance().getConnectionNew(needClear, ctx.getApplicationContext());
				if(smackAndroid == null){
					// Re-created here after `reset` has destroyed it and set it to null.
					smackAndroid= SmackAndroid.init(ctx.getApplicationContext());
				}
				if(packell == null){
					packell = new MyPacketListener(ctx.getApplicationContext());
				}
				if (presecell == null) {
					presecell = new MyPresenceListener(ctx.getApplicationContext());
				}
				if (chatll == null) {
					chatll = new MyChatManagerListener(ctx.getApplicationContext());
				}
				if (invitationll == null) {
					invitationll = new MyInvitationListener(ctx.getApplicationContext());
				}
				if (rosterll == null) {
					rosterll = new MyRosterListener(ctx.getApplicationContext());
				}
				if (connectionll == null) {
					connectionll = new MyConnectionListener(ctx.getApplicationContext());
				}
				if (filell == null) {
					filell = new MyFileTransferListener(ctx.getApplicationContext());
				}
				connection.addPacketListener(packell, new PacketFilter() {
					@Override
					public boolean accept(Packet arg0) {
						// Only custom `ReIQ` packets reach the packet listener; presence goes to a
						// separate listener through the next filter.
						return arg0 instanceof ReIQ ? true : false;
					}
				});
				connection.addPacketListener(presecell, new PacketFilter() {
					@Override
					public boolean accept(Packet arg0) {
						return arg0 instanceof Presence ? true : false;
					}
				});
				MultiUserChat.addInvitationListener(connection, invitationll);
				connection.getRoster().addRosterListener(rosterll);
				connection.addConnectionListener(connectionll);
				// 聊天监听
				connection.getChatManager().addChatListener(chatll);
				// The new connection has no file-transfer manager yet.
				isAdd = false;
		}
		//连接成功后创建文件传送管理类
		if(!isAdd && connection.isConnected()) {
			isAdd = true ;
			fileManager=new FileTransferManager(connection);
			fileManager.addFileTransferListener(filell);
		}
		needClear = false;
		return connection;
	}

	/**
	 * @category 释放对象
	 *
	 */
	public synchronized void  reset(Context context) {
		((MainApplication) context.getApplicationContext()).setIPAdress("xmpp.example");
		// Raised before the disconnect, so any later `getConnection` call builds a fresh
		// connection even if the steps below fail partway.
		needClear = true ;
		if(connection !=null) {
			connection.disconnect();
			connection = null ;
		}
		if(xmppConnectionManager != null ) {
			// Dropping the singleton means `getInstance` returns a new, stateless manager; the
			// connection itself stays in static fields.
			xmppConnectionManager = null ;
		}
		if(smackAndroid !=null) {
			smackAndroid.onDestroy();
			smackAndroid = null ;
		}
	}

	/**
	 * @category 发送消息
	 * @param reIQ
	 * @param observer
	 *
	 */
	public void doSend(Packet reIQ, Observer observer) { 
		// With no connection, or a disconnected one, the packet is dropped and the observer is not
		// registered, so no result callback ever fires.
		if ( connection != null ) {
			if (  connection.isConnected() ) {
				if (observer != null) {
					// The observer is registered before sending so it is already listening when
					// the reply arrives.
					MainApplication.getPacketOberser().addObserver(observer);
				}
				connection.sendPacket(reIQ);
			} else {
				if (Connection.DEBUG_ENABLED) {
				}
			}
		}

	}

	/**
	 * 发送在线消息
	 * @param to
	 * @param type
	 * @return
	 */
	public boolean sendPrecese(String to, Presence.Type type) {
		boolean result = false;
		// A null `to` leaves the presence unaddressed; a null `type` falls back to available.
		Presence mPresence = new Presence(Presence.Type.available);
		if (to != null) {
			mPresence.setTo(to + "@" + "xmpp.example");
		}
		if (type != null) {
			mPresence.setType(type);
		} else {
			mPresence.setType(Presence.Type.available);
		}
		if (connection != null && connection.isConnected()) {
			mPresence.setPriority(1);
			try {
				connection.sendPacket(mPresence);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns true only when a connected connection accepted the packet without throwing.
		return result;
	}

}
