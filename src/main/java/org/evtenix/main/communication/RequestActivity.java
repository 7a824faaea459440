/*
 * Lists pending friend requests for the signed-in user and lets them accept, reject, re-add or
 * delete each one over an XMPP connection. Each resume reloads the rows from NewFriendsProvider,
 * drops rows whose friend name repeats, and sorts the rest newest first before handing them to the
 * adapter. The adapter is given mHandler at creation, and row actions arrive on it as messages
 * with the row index in arg1. Accepting chains three messages: 1 sends the presence packets, 5
 * asks the server for the friend's profile, and 6, posted only after a successful reply, writes a
 * first chat message and a conversation row.
 */
package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.business.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.adapter.RequestAdapter;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.contact.NewContactActivity;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 新的好友
 */
public class RequestActivity extends YSBaseActivity {

	private Context context;
	private RequestAdapter requestAdapter;
	private ListView requestListView;// 新的好友
	/**
	 * Replaced wholesale by getData on every reload, so a row index in arg1 is only valid against
	 * the list as last sorted by setData.
	 */
	private ArrayList<NewFreindBean> newFriendsList;// 新的好友
	private NewFriendsProvider newFriendsProvider;
	
	private LinearLayout no_message_ll;
	private TextView no_message_show;
	
	/**
	 * Set by the accept and reject handlers and read later by message 5, so they always
	 * refer to the last request acted on.
	 */
	private String friendName="";
	private String friendId="";
	private MainApplication application;
	private LinearLayout titlebar;
	private TextView back_btn,addfriend,title;
	/**
	 * Cleared when a matching contact is found during an add; reset to true whenever message 4
	 * arrives, so an earlier match does not block later adds.
	 */
	private boolean isAdd=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication_request);
		
		titlebar=(LinearLayout)findViewById(R.id.titlebar);
		// listenerView's handlers use the context and provider set by init and the views found by
		// loadView, so this order is required.
		init();
		loadView();
		listenerView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not only on creation, so rows changed while it was
		// hidden are shown.
		getData();
		setData();
	}
	private void init(){
	    context = this;
	    requestAdapter = new RequestAdapter(context,mHandler);
	    newFriendsList = new ArrayList<NewFreindBean>();
	    newFriendsProvider = NewFriendsProvider.getInstance(context);
	    application = (MainApplication) getApplication();
		// These clean-ups run once per creation, not on each resume: they remove the notification
		// with id 1 and the main-item rows stored under tab 301.
		NotificationManager notificationmanagwe = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
 		notificationmanagwe.cancel(1); 
 		
 		MainItemProvider.getInstance(context).deleteByTabid(301L);
	}
	private void loadView(){
		requestListView = (ListView) findViewById(R.id.request_list);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		
		back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
		title=(TextView)titlebar.findViewById(R.id.title);
		title.setText("新的联系人");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		
	}
	private void getData(){
		// This only toggles the empty view; the adapter is updated in setData, so every caller
		// runs both in turn.
		newFriendsList = (ArrayList<NewFreindBean>) newFriendsProvider.getAll();
		
		if (newFriendsList == null || newFriendsList.isEmpty()) {
			no_message_ll.setVisibility(View.VISIBLE);
			no_message_show.setText("没有新的联系人信息");
		}else{
			no_message_ll.setVisibility(View.GONE);
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void setData(){
		// Deduplication needs at least two rows; an empty or one-row list goes straight to
		// sorting.
		if(newFriendsList.size() > 1){
			newFriendsList = (ArrayList<NewFreindBean>) removeDuplicate(newFriendsList);
		}
		Collections.sort(newFriendsList, new Comparator<NewFreindBean>() {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			// Parses the text DateUtils.getDate builds from the stored time; a missing time or a
			// parse failure yields null.
			private Date getDay(NewFreindBean commu){
				Date date = null;
				if(commu!=null && commu.getCreatetime()!=null){
					try {
						date = sdf.parse(DateUtils.getDate(commu.getCreatetime()));
					} catch (ParseException e) {}
				}
				return date;
			}
			
			@Override
			public int compare(NewFreindBean o1, NewFreindBean o2) {
				 Date d1=getDay(o1);
				 Date d2=getDay(o2);
				 if(d1==null && d2==null){
					 return 0;
				 }
				 if(d1==null){
					 return -1;
				 }
				 if(d2==null){
					 return 1;
				 }
				 return d2.compareTo(d1);
			}
		});
		requestAdapter.setList(newFriendsList);
		// Setting the adapter again on each reload makes the list view redraw from the new list.
		requestListView.setAdapter(requestAdapter);
	}
    /** 
     * 去除in集合中重复的数据。 
     *     
     * @return 去除重复的集合。 
     */  
    public  List<NewFreindBean> removeDuplicate(List<NewFreindBean> list)   
    {     
          // Keeps the first row for each friend name, comparing names exactly, and changes the
          // given list in place. Because j walks down from the end, a removal never shifts row i
          // or a row not yet checked. Example a,b,a,c,b: pass i=0 removes index 2, leaving
          // a,b,c,b; pass i=1 removes the last b, leaving a,b,c; at i=2, i equals size-1, so the
          // loop ends.
          for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )   
                  {     
                    for  ( int  j  =  list.size()  -   1 ; j  >  i; j -- )   
                      {       
                          if  (list.get(j).getFriendname().equals(list.get(i).getFriendname()))   
                            {      
                                list.remove(j);     
                            }       
                      }     
                 }     
         return  list;     
    } 
	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to MainActivity with extra CURRENT set to 2 and closes this screen,
				// instead of relying on the back stack.
				KeyBoardUtils.hidden(RequestActivity.this);
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				intent.putExtra("CURRENT", 2);
				startActivity(intent);
				finish();
			}
		});
		requestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				// Status 2 is what this screen writes after an accept or when the name is already
				// a contact; such rows open the profile by id and name. Every other status opens
				// NewContactActivity with the whole bean, which must be Serializable for the cast.
				if (newFriendsList.get(position).getStatus() == 2) {
					intent.setClass(context, FriendInfoActivity.class);
					intent.putExtra("friendid", newFriendsList.get(position).getFriendid());// 编号
					intent.putExtra("friendname", newFriendsList.get(position).getFriendname());
				} else {
					intent.setClass(context, NewContactActivity.class);
					intent.putExtra("bean", (Serializable) newFriendsList.get(position));
				}
				startActivity(intent);
			}
		});
		
		requestListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
					CustomDialogFactory.create(context).showYes(getString(R.string.commu_delete_message), new CustomDialog.listener() {
					@Override
					public void confirm(View context) {
						try {
							newFriendsProvider.delete(newFriendsList.get(position).getFriendid());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The list is reloaded even when the delete threw, so the screen shows
						// whatever the provider now holds.
						getData();
						setData();
						
					}
				});
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; after each message,
	 * queued messages with the same what (and the same obj, if it has one) are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<RequestActivity> mActivity;
		
		public CustomHandler(RequestActivity activity) {
			mActivity = new WeakReference<RequestActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	/**
	 * Built during field initialisation, before onCreate, so init can hand it to the adapter.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Dispatches on msg.what: 1 accept, 2 reject, 4 add back, 5 fetch profile, 6 greeting; any
	 * other code is ignored.
	 */
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 2:
			// Reject needs an authenticated session; otherwise only a toast is shown and nothing
			// is stored.
			if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()) {
				int index = msg.arg1;
				friendName = newFriendsList.get(index).getFriendname();
				friendId=String.valueOf(newFriendsList.get(index).getFriendid());
				Roster roster = XmppConnectionManager.getConnection(context).getRoster();
				
				//拒绝请求
				XmppConnectionManager.getInstance().sendPrecese(friendName, Presence.Type.unsubscribe);

				try {
					NewFreindBean bean = new NewFreindBean();
					// friendId was built from the row's integer id, so Integer.valueOf parses it
					// back; the row is rewritten with status 4, the current time, and the friend
					// name as its real name.
					bean.setFriendid(Integer.valueOf(friendId));
					bean.setFriendname(friendName);
					bean.setRealname(friendName);
					bean.setDescription("已拒绝该好友请求");
					bean.setCreatetime(DateUtils.getDate());
					bean.setStatus(4); //status=4 拒绝
					newFriendsProvider.updateList(bean);
					// This reload re-sorts the list, so index is not used again below; the roster
					// step uses the saved friendName.
					getData();
					setData();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 删除出错的时候
				try {
					// The roster entry is removed after the local update, and a failure is only
					// logged, so it does not undo the reject.
					RosterEntry entry = roster.getEntry(friendName);
					roster.removeEntry(entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
			}
			break;
		case 1:// 同意
			// Accept goes ahead once the network is up and the connection is open; otherwise only
			// a toast is shown.
			if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isConnected()) {
				int index = msg.arg1;
				
				friendName = newFriendsList.get(index).getFriendname();
				friendId=String.valueOf(newFriendsList.get(index).getFriendid());
				
				// The JID uses a fixed domain here, while message 4 takes the domain from the
				// connection's service name.
				String pFriendJid=new StringBuilder(String.valueOf(friendName)).append("@").append("im-server.example").toString();
				
				 // subscribed approves the other side's request, and the subscribe that follows
				 // asks for their presence in return, so both directions are set up.
				 Presence subscription = new Presence(Presence.Type.subscribed);
				 subscription.setProperty("requesttext", " ");//requestText " "
				 subscription.setTo(pFriendJid);
				 XmppConnectionManager.getConnection(context).sendPacket(subscription);
				 
				 Presence subscription1 = new Presence(Presence.Type.subscribe);
				 subscription1.setTo(pFriendJid);
				 XmppConnectionManager.getConnection(context).sendPacket(subscription1);
				 
				// Message 5 is queued on this same handler, so it runs only after this case
				// returns and reads the friendName and friendId set above.
				mHandler.sendEmptyMessage(5);
				try {
					NewFreindBean bean = new NewFreindBean();
					bean.setFriendid(Integer.valueOf(friendId));
					bean.setFriendname(friendName);
					// Real name, description and icon are copied from the row before getData
					// replaces the list, while index still points at the old order.
					bean.setRealname(newFriendsList.get(index).getRealname());
					bean.setDescription(newFriendsList.get(index).getDescription());
					bean.setFriendicon(newFriendsList.get(index).getFriendicon());
					bean.setCreatetime(DateUtils.getDate());
					bean.setStatus(2);
					
					NewFriendsProvider.getInstance(context).updateList(bean);
					getData();
					setData();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
			}
			break;
		case 5:
			// Uses the name and id left by the last accept or reject; before either has run, both
			// are empty strings.
			requestNewFriendInfo(application.getUserid(),friendId,friendName,"1");
			break;
		case 4:// 添加
			isAdd=true;
			// index and name are captured now, but the confirm callback runs later and indexes
			// newFriendsList again, so a reload in between can shift the row it updates.
			final int index = msg.arg1;
			final String name = newFriendsList.get(index).getFriendname();
			CustomDialogFactory.createAddFriend(this).show("",name,new CustomDialog.listener3() {

				@Override
				public void confirm(View context, String requestText) {

					if (NetWorkUtils.isNetworkAvailable(RequestActivity.this.context)
							&& XmppConnectionManager.getConnection(RequestActivity.this.context).isAuthenticated()) {
						// Adding oneself is refused through a case-insensitive match against the
						// signed-in user's name.
						if (name.equalsIgnoreCase(MainApplication.getUsername())) {
							Toast.makeText(RequestActivity.this.context, "自己不能添加自己哦！",Toast.LENGTH_LONG).show();
						} else {
							Roster roster = XmppConnectionManager.getConnection(RequestActivity.this.context).getRoster();
							String username=new StringBuilder(String.valueOf(name)).append("@").append(XmppConnectionManager.getConnection(RequestActivity.this.context).getServiceName()).toString();

							List<FriendBean> ContactList = new ArrayList<FriendBean>();
							ContactList = FriendsProvider.getInstance(RequestActivity.this.context).getContactListAll();
							
							if(ContactList!=null && !ContactList.isEmpty()){
								for(FriendBean friend : ContactList){
									// A case-insensitive name match marks the row as already
									// added: status 2 goes to the store and to the row in memory,
									// and no request is sent. The toast text depends on whether
									// the name starts with a digit.
									if(name.equalsIgnoreCase(friend.getFriendname())){
										isAdd=false;
										if(StrUtil.isNumStart(name)){
											Toast.makeText(RequestActivity.this.context,"你们已经建立合作联系啦！",Toast.LENGTH_LONG).show();
										}else {
											Toast.makeText(RequestActivity.this.context,"你们已经是朋友啦，不需再添加！",Toast.LENGTH_LONG).show();
										}
										
										try{
											newFriendsProvider.updateStatusByFriendid(newFriendsList.get(index).getFriendid(),2);
											newFriendsList.get(index).setStatus(2);
											requestAdapter.notifyDataSetChanged();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
							
							if(isAdd){
								try {
									// createEntry runs first, so if it throws, no subscribe is
									// sent and only the error toast shows. On success the row
									// becomes status 1 and the contact with the row's phone number
									// gets relate status 3.
									roster.createEntry(username, "",null);
									Presence subscription = new Presence(Presence.Type.subscribe);
									subscription.setProperty("requesttext",new StringBuilder(String.valueOf(requestText)).toString());// requestText
									subscription.setTo(username);
									XmppConnectionManager.getConnection(RequestActivity.this.context).sendPacket(subscription);
									
									Toast.makeText(RequestActivity.this.context, "已发送添加请求，请等待对方验证",Toast.LENGTH_LONG).show();
									newFriendsProvider.updateStatusByFriendid(newFriendsList.get(index).getFriendid(),1);
									ContactProvider.getInstance(RequestActivity.this.context).updateRelateStatusByPhone(newFriendsList.get(index).getPhonenum(),3);
									newFriendsList.get(index).setStatus(1);
									requestAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(RequestActivity.this.context, "网络异常或者服务断开连接！", Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(RequestActivity.this.context, "网络链接失败！",Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void cancel(View context, String text) {
				}
			});
			break;
		// The greeting and conversation row are written only when no chat history exists with
		// the accepted name, so repeating an accept adds no second greeting.
		case 6:
			String acceptedName = (String) msg.obj;
			List<MsgBean> listhistory = ChatHistoryProvider.getInstance(context).getChatMsgByUserName(MainApplication.getUsername(), acceptedName);
			if (listhistory == null || listhistory.isEmpty()) {
				MsgBean msgBean = new MsgBean("0",acceptedName, "亲，我们可以聊天了！",
				            DateUtils.getDate(), MsgBean.FROM_TYPE[0], MsgBean.TYPE[3], MainApplication.getUsername(), "time", "filepath", "_", "1", "_", "filesize", "true");
				ChatHistoryProvider.getInstance(context).insert(msgBean);

				// The conversation row starts with no unread messages and carries the greeting as
				// its last message.
				CommunicationBean commbean = new CommunicationBean();
				commbean.setType("0");
				commbean.setTopic("8");
				commbean.setUid("");
				commbean.setUsername(MainApplication.getUsername());
				commbean.setFriendname(acceptedName);
				commbean.setLastmessage("亲，我们可以聊天了！");
				commbean.setCreatetime(DateUtils.getDate());
				commbean.setUpdatetime(DateUtils.getDate());
				commbean.setStatus("0");
				commbean.setRemark("");
				commbean.setMaxicode("");
				commbean.setNewmsgcount(0);
				commbean.setNewmucname("");
				CommunicationProvider.getInstance(context).insert(commbean);
			}
			
			break;
			default:
				break;
		}
	}
	 private void requestNewFriendInfo(String myid,String friendid,final String friendname,String step){
			// Builds a GET request to the fixed server address with action friend_baseinfo and one
			// item holding the user id, friend id, name and step.
			Map<String, Object> skmap = new HashMap<String, Object>();
			skmap.put("action", "friend_baseinfo");
			ReIQ reIQ = new ReIQ(skmap, "request",ReIQ.ReIQType.friend);
			reIQ.setTo("server@im-server.example");
			reIQ.setType(IQ.Type.GET);
			
			Map<String, Object> contentMap = new HashMap<String, Object>();
			contentMap.put("uid", myid);
			contentMap.put("friendid", friendid);
			contentMap.put("friendname", friendname);
			contentMap.put("step", step);	//表示同意对方的好友请求
			
			reIQ.addItem(new ReItem(contentMap));
			// The callback's skmap is the reply and shadows the request map above. Only a reply
			// with resultCode "1" and the same action stores the returned friends, if any, and
			// posts message 6 with the friend name; any other reply does nothing.
			XmppConnectionManager.getInstance().doSend(reIQ,new onPacketListener(reIQ) {
				
				@Override
				public void onResult(Map<String, Object> skmap,List<ReItem> itemlist) {
					
					if(skmap.get("resultCode").equals("1")&& skmap.get("action").equals("friend_baseinfo")){
						List<FriendBean> beanlist = new ArrayList<FriendBean>();
					    beanlist = ContactHelper.getNewFreindsInfoList(itemlist,skmap);
					    if (beanlist.size() != 0) {
							FriendsProvider.getInstance(context).insert(beanlist);
						}
					    // Posting through mHandler moves the history writes onto the handler's
					    // thread.
					    mHandler.sendMessage(mHandler.obtainMessage(6, friendname));
					}
			}});
			
		}
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what, msg.obj);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and callback so no request step runs after the screen is
		// gone, then sets the application's chat status to 2.
		mHandler.removeCallbacksAndMessages(null);
		application.setChatStatus(2);
	}
}
