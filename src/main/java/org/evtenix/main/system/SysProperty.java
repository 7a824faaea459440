/*
 * Loads user preferences from the settings store into plain flag objects. Each inner class reads
 * every row of one setting group and maps the row's name and data onto a field. The inner classes
 * are not static, so they are built through a SysProperty instance, as in new
 * SysProperty().getMsgRemindInstance(context). Values are read once at construction, and later
 * changes to the store do not reach an existing object.
 */
package org.evtenix.main.system;

import android.content.Context;

import java.util.List;

import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;

public class SysProperty {

	/**
	 * @获取消息提醒实例
	 */
	public MessageRemind getMsgRemindInstance(Context context) {
		return new MessageRemind(context);
	}
	
	/**
	 * @获取隐私实例
	 */
	public Privacy getPrivacyInstance(Context context) {
		return new Privacy(context);
	}
	
	/**
	 * 消息提醒
	 */
	public class MessageRemind {
		public boolean isReceiveNewMsgNotiy = false; 	// 新信息通知
		public boolean isOpenSound = false; 			// 声音
		public boolean isOpenShake = false; 			// 震动
		public String newmessage_voice = null;			// 新信息铃声

		public boolean mademessage_remind = false; 		// 邮件提醒
		public boolean mademessage_mail = false; 		// 新信息邮箱提醒

		public MessageRemind(Context context) {
			SettingProvider sp = SettingProvider.getInstance(context);
			try {
				List<SettingBean> listSettingBeans= sp.getSettingByCodeBeanAll("messageRemind_setting");
				// With no stored rows, the new-message notice, sound and vibration default to on,
				// and the two mail flags stay off.
				if (listSettingBeans.size()==0) {
					isReceiveNewMsgNotiy=true;
					isOpenShake=true;
					isOpenSound=true;
				}else {
					// Any value other than "false" turns a flag on, so data "0" still enables it.
					// A group that has rows but lacks a name leaves that flag at its false
					// default, and unknown names are ignored.
					for (int i = 0; i < listSettingBeans.size(); i++) {
						String nameString=listSettingBeans.get(i).getName();
						String nataString=listSettingBeans.get(i).getData();
						if (nameString.equals("receive_newmessage")) {
							if (nataString.equals("false")) {
								this.isReceiveNewMsgNotiy=false;
							}else {
								this.isReceiveNewMsgNotiy=true;
							}
						}else if (nameString.equals("voice")) {
							if (nataString.equals("false")) {
								this.isOpenSound=false;
							}else {
								this.isOpenSound=true;
							}
						}else if (nameString.equals("shake")) {
							if (nataString.equals("false")) {
								this.isOpenShake =false;
							}else {
								this.isOpenShake =true;
							}
						}else if (nameString.equals("newmessage_voice")) {
							if (nataString!=null) {
								this.newmessage_voice=nataString;
							}
						}else if (nameString.equals("mademessage_remind")) {
							if (nataString.equals("false")) {
								this.mademessage_remind=false;
							}else {
								this.mademessage_remind=true;
							}
						}else if (nameString.equals("mademessage_mail")) {
							if (nataString.equals("false")) {
								this.mademessage_mail=false;
							}else {
								this.mademessage_mail=true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * 系统隐私
	 */
	class Privacy {
		public boolean allowRecommendFriend = false;  // 允许推荐我给好友
		public boolean allowSearchFromContact = false; // 允许通过通讯录找到我
		public boolean allowOtherFriendChat = false;//允许其他好友和我聊天
		public boolean allowOtherFriendAdd = false;//允许其他好友添加我
		public Privacy(Context context) {
			SettingProvider sp = SettingProvider.getInstance(context);
			try {
				List<SettingBean> listSettingBeans= sp.getSettingByCodeBeanAll("privacy_setting");
				// With no stored privacy rows, every permission stays off.
				if (listSettingBeans.size()==0) {
					return;
				}else {
					for (int i = 0; i < listSettingBeans.size(); i++) {
						String nameString=listSettingBeans.get(i).getName();
						String nataString=listSettingBeans.get(i).getData();
						// Unlike the reminder flags, only the exact value "true" turns a
						// permission on.
						if (nameString.equals("recommend_friend")) {
							if (nataString.equals("true")) {
								this.allowRecommendFriend=true;
							}else {
								this.allowRecommendFriend=false;
							}
						}else if (nameString.equals("search_from_contact")) {
							if (nataString.equals("true")) {
								this.allowSearchFromContact=true;
							}else {
								this.allowSearchFromContact=false;
							}
						}else if (nameString.equals("allow_otherfriend_chat")) {
							if (nataString.equals("true")) {
								this.allowOtherFriendChat=true;
							}else {
								this.allowOtherFriendChat=false;
							}
						}else {
							if (nataString.equals("true")) {
								this.allowOtherFriendAdd=true;
							}else {
								this.allowOtherFriendAdd=false;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	
	}
}
