/*
 * Wraps each account request in a ReIQ addressed to the fixed server JID and sends it through
 * XmppConnectionManager.doSend; an onPacketListener callback turns the reply into a Message on the
 * caller's Handler. Requests cover account types, gift top-up and exchange, balances, trade
 * history, transfers, pay-password checks, merchant payment, SMS codes, bank cards, withdrawals
 * and draw balances. Every request is built the same way: an attribute map holding an "action"
 * string, one ReItem of parameters, and sometimes ReSubItems. Success is judged by
 * StrUtil.onSuccess(map, action) with the same action string. Most methods report a positive code
 * on success and its negation on failure.
 */
package org.evtenix.main.self.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/**
 * 账号相关操作
 * 
 */
@SuppressWarnings("unchecked")
public class AccountHelper {
	/**
	 * Used only in getAccountType, to reach the application context when it looks up the XMPP
	 * connection.
	 */
	private Context context;
	/**
	 * Taken once when the helper is built; its getUserid() fills the "uid" or "fromid" field of
	 * almost every request.
	 */
	private MainApplication application = MainApplication.getInstance();

	/**
	 * String codes for the two account kinds; callers can pass them as the accountType argument of
	 * getBalance, getTradeDetail or getDrawBalance.
	 */
	public static final String ACCOUNT_TYPE_CASH = "1";// 金钱账户
	public static final String ACCOUNT_TYPE_GOLD = "2";// 礼券账户

	public AccountHelper(Context context) {
		this.context = context;
	}

	/**
	 * 获取礼券种类
	 */
	public void getAccountType(final Handler handler) {
		// Only this method checks the connection first; when it is down the handler gets what 0 at
		// once, the same code as a failed reply, so callers cannot tell the two apart.
		if (XmppConnectionManager.getConnection(context.getApplicationContext()).isConnected()) {
			Map<String, Object> atrrs = new HashMap<String, Object>();
			atrrs.put("action", "getaccounttype");
			ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
			iq.setTo("server@chat.example");
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", application.getUserid());
			ReItem item = new ReItem(itMap);
			iq.addItem(item);

			// doSend carries the request, and the reply attributes and items come back through
			// onResult of this listener, which is built around the same iq.
			XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
				@Override
				public void onResult(Map<String, Object> map, List<ReItem> items) {

					// The reply items are attached whether or not the action succeeded; on failure
					// what becomes 0.
					Message message = handler.obtainMessage();
					message.obj = items;
					if (StrUtil.onSuccess(map, "getaccounttype")) {
						message.what = 8;
					} else {
						message.what = 0;
					}
					handler.sendMessage(message);
				}
			});
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 礼券充值
	 */
	public void buyGift(final List<Accounttype> list, final String paypwd, final String money, final Handler handler) {
		// Sends a top-up request whose single item holds the user, amount and pay password, with
		// one sub-item per gift type.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "giftaccount_buy");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("exchangeamount", money);
		itMap.put("paypasswd", paypwd);
		ReItem item = new ReItem(itMap);
		for (int i = 0; i < list.size(); i++) {
			Accounttype atp = list.get(i);
			// Types with a zero count are left out; for counts 2, 0 and 1 only two sub-items are
			// sent, and an empty list still sends the item with no sub-items.
			if (atp.getNumber() != 0) {
				Map<String, Object> subMap = new HashMap<String, Object>();
				subMap.put("gifttype", atp.getId());
				subMap.put("typename", atp.getTypename());
				subMap.put("count", atp.getNumber());
				ReSubItem subItem = new ReSubItem(subMap);
				item.addSubItem(subItem);
			}
		}
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				Message message = handler.obtainMessage();
				// The reply attribute map, not the item list, goes to the handler so the caller
				// can read the server's result fields; what is 9 or -9.
				message.obj = map;
				if (StrUtil.onSuccess(map, "giftaccount_buy")) {
					message.what = 9;
				} else {
					message.what = -9;
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 查询账户余额
	 */
	public void getBalance(String accountType, final Handler handler) {
		// Asks for the current user's balance in one account type; the reply items come back under
		// what 10.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "account_amount");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("accounttype", accountType);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {

				if (StrUtil.onSuccess(map, "account_amount")) {
					Message message = handler.obtainMessage();
					message.obj = items;
					message.what = 10;
					handler.sendMessage(message);
				} else {
					// On failure the message is empty, so callers must not read obj for -10.
					handler.sendEmptyMessage(-10);
				}

			}
		});
	}

	public void getAccountBalanceByUid(String uid, final Handler handler) {
		// Unlike getBalance, the uid is the caller's argument and no accounttype is sent; results
		// use what 11 or -11.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "account_amount");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {

				if (StrUtil.onSuccess(map, "account_amount")) {
					Message message = handler.obtainMessage();
					message.obj = items;
					message.what = 11;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(-11);
				}
			}
		});
	}

	/**
	 * 查询交易详情
	 */
	public void getTradeDetail(String accountType, String starttime, String endtime, final Handler handler) {
		// The start and end times go through as given strings, with no parsing or ordering check
		// here.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "account_trade");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("accounttype", accountType);
		itMap.put("starttime", starttime);
		itMap.put("endtime", endtime);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {

				if (StrUtil.onSuccess(map, "account_trade")) {
					Message message = handler.obtainMessage();
					// Trade records arrive as the reply items under what 12; failure sends an
					// empty -12.
					message.obj = items;
					message.what = 12;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(-12);
				}
			}
		});

	}

	/**
	 * 礼券兑换金钱
	 */
	public void accountExchange(final String paypwd, List<Accounttype> list, String money, final Handler handler) {
		// Unlike buyGift, every entry in list becomes a sub-item, zero counts included, and all
		// are added in one addSubItem(List) call.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "giftaccount_exchange");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("payamount", money);
		itMap.put("paypasswd", paypwd);
		List<ReSubItem> sublist = new ArrayList<ReSubItem>();
		for (Accounttype type : list) {
			Map<String, Object> subMap = new HashMap<String, Object>();
			subMap.put("gifttype", type.getId());
			subMap.put("count", type.getNumber());
			subMap.put("typename", type.getTypename());
			ReSubItem subItem = new ReSubItem(subMap);
			sublist.add(subItem);
		}
		ReItem item = new ReItem(itMap);
		item.addSubItem(sublist);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				// A new Message has no target of its own; handler.sendMessage sets it, so this
				// works like obtainMessage.
				Message message = new Message();
				message.obj = map;

				if (StrUtil.onSuccess(map, "giftaccount_exchange")) {
					message.what = 13;
				} else {
					message.what = -13;
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 转赠货币或者礼券
	 */
	public void giftPresent(Accounttype accounttype, String toid, String toname, String payaccount, String paypwd, String tradetype, String tradename, String addtitional, String message, final Handler handler) {
		// Transfers one account type from the current user to toid; the count comes from
		// accounttype.getNumber() as tradecount.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "giftaccount_present");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("fromid", application.getUserid());
		itMap.put("fromname", MainApplication.getUsername());
		itMap.put("toid", toid);
		itMap.put("toname", toname);
		itMap.put("accounttype", accounttype.getId());
		itMap.put("accountname", accounttype.getTypename());
		itMap.put("tradecount", accounttype.getNumber());
		itMap.put("tradetype", tradetype);
		itMap.put("tradename", tradename);
		itMap.put("payaccount", payaccount);
		itMap.put("addtitional", addtitional);
		itMap.put("paypasswd", paypwd);
		// The text parameter is named message, so the callback below names its Message msg to
		// avoid shadowing it.
		itMap.put("message", message);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				Message msg = new Message();
				msg.obj = map;
				if (StrUtil.onSuccess(map, "giftaccount_present")) {
					msg.what = 14;
				} else {
					msg.what = -14;
				}
				handler.sendMessage(msg);
			}
		});

	}

	/** 验证用户是否设置支付密码 */
	@SuppressWarnings("unchecked")
	public void getUserPayPwd(final Handler handler) {
		// Asks for the user record and reports under what 15 whether a pay password is set.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "get_userinfo");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "get_userinfo")) {
					ReItem it = items.get(0);
					Map<String, Object> backData = it.getMap();
					// The paymentpwd attribute of the first returned item is cast to String; null
					// and "" both count as unset.
					String paypwd = (String) backData.get("paymentpwd");
					Message msg = new Message();
					msg.what = 15;
					if (paypwd == null || "".equals(paypwd)) {
						// obj is a Boolean: false when no password is stored, true otherwise.
						msg.obj = false;
					} else {
						msg.obj = true;
					}

					handler.sendMessage(msg);
				}
			}
		});

	}

	/** 用户对商家付款消费 */
	public void paytoBusiness(Map<String, Object> itMap, final Handler handler) {
		// The caller builds the whole item map, so this method adds no uid or other fields of its
		// own.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "consume_payment");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "consume_payment")) {
					// Only codes 100 and -100 are sent, with no obj.
					handler.sendEmptyMessage(100);
				} else {
					handler.sendEmptyMessage(-100);
				}
			}
		});

	}

	/** 发送短信验证码 */
	public void sendSMSVerifyCode(String phonenum, final Handler handler) {
		Map<String, Object> atrrs = new HashMap<String, Object>();
		// Asks the server to send a code to phonenum; the outcome is the bare code 16 or -16.
		atrrs.put("action", "send_verification_code");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("phonenum", phonenum);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "send_verification_code")) {
					handler.sendEmptyMessage(16);
				} else {
					handler.sendEmptyMessage(-16);
				}
			}
		});

	}

	/** 检验短信验证码 */
	public void isVerifyCode(String verifyCode, final Handler handler) {
		Map<String, Object> atrrs = new HashMap<String, Object>();
		// The code goes under the key "validationCode"; a match gives 17, anything else -17.
		atrrs.put("action", "check_verification_code");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("validationCode", verifyCode);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "check_verification_code")) {
					handler.sendEmptyMessage(17);
				} else {
					handler.sendEmptyMessage(-17);
				}
			}
		});

	}

	/**
	 * 获取用户绑定的银行卡
	 */
	public void getBankCard(final Handler handler) {
		// The stored cards arrive as reply items, and the items are attached under both 18 and
		// -18.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "get_BankCard");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				Message message = handler.obtainMessage();
				message.obj = items;
				if (StrUtil.onSuccess(map, "get_BankCard")) {
					message.what = 18;
				} else {
					message.what = -18;
				}
				handler.sendMessage(message);
			}
		});

	}

	/** 保存用户绑定的银行卡 */
	public void addBankCard(String cardusername, String cardno, final Handler handler) {
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "add_BankCard");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		// The "username" field carries the card holder name passed in, not the logged-in user
		// name.
		itMap.put("username", cardusername);
		itMap.put("cardno", cardno);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				Message message = handler.obtainMessage();
				message.obj = items;
				if (StrUtil.onSuccess(map, "add_BankCard")) {
					message.what = 19;
				} else {
					message.what = -19;
				}
				handler.sendMessage(message);
			}
		});

	}

	/** 提现 */
	public void withdrawals(String desc, String transamount, String paypasswd, String cardno, String cardmaster, final Handler handler) {
		Map<String, Object> atrrs = new HashMap<String, Object>();
		// Sends a withdrawal to the given card; cardmaster fills "username", and the reply map is
		// returned under 20 or -20.
		atrrs.put("action", "account_withdrawals");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("username", cardmaster);
		itMap.put("description", desc);
		itMap.put("transamout", transamount);
		itMap.put("paypasswd", paypasswd);
		itMap.put("cardno", cardno);
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				Message message = handler.obtainMessage();
				message.obj = map;
				if (StrUtil.onSuccess(map, "account_withdrawals")) {
					message.what = 20;
				} else {
					message.what = -20;
				}
				handler.sendMessage(message);
			}
		});

	}

	/** 检验支付密码是否正确 */
	public void checkUserPayPwd(final String pwd, final Handler handler) {
		// Sends the same get_userinfo request as getUserPayPwd but checks the given pwd against
		// the returned paymentpwd in this callback.
		Map<String, Object> atrrs = new HashMap<String, Object>();
		atrrs.put("action", "get_userinfo");
		ReIQ iq = new ReIQ(atrrs, "request", ReIQType.account);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itMap);
		iq.addItem(item);

		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "get_userinfo")) {
					ReItem it = items.get(0);
					Map<String, Object> backData = it.getMap();
					String paypwd = (String) backData.get("paymentpwd");
					Message msg = new Message();
					// pwd must be non-null or equals throws; a null paymentpwd simply gives false
					// with what -21.
					if (pwd.equals(paypwd)) {
						msg.obj = true;
						msg.what = 21;
					} else {
						msg.obj = false;
						msg.what = -21;
					}

					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * 获取抽奖兑奖等货币的余额*/
	public void getDrawBalance(String accountType,final Handler handler){
		//1. 发送请求
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("action","lottery_getbalance");
		// Uses ReIQType.lottery, not account, though the action and the uid/accounttype item
		// follow the same pattern.
		ReIQ iq=new ReIQ(attrs, "request",ReIQType.lottery);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String,Object> itMap=new HashMap<String, Object>();
		itMap.put("uid",application.getUserid());
		itMap.put("accounttype",accountType);
		ReItem item=new ReItem(itMap);
		iq.addItem(item);
		//2. 发送消息
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if(StrUtil.onSuccess(map, "lottery_getbalance")){
					// An empty reply list is treated like a failed action: both send the bare code
					// 2, while success sends the first item's map under 1.
					if(items.size()!=0){
						ReItem it=items.get(0);
						Map<String, Object> backData=it.getMap();
						Message message=handler.obtainMessage();
						message.what=1;
						message.obj=backData;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(2);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
}
