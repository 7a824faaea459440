/*
 * Keeps chat messages as ChatBean rows in the SD-card greenDAO session, while callers work with
 * MsgBean; changeChatBean and changeMsgBean translate between the two. Conversation queries match
 * both directions of a user pair with lowercased names. The read queries also require Mucroom to
 * equal "_". Single-row updates parse a String id into the Long key, load the row, change chosen
 * columns and write it back; an unparsable id or a missing row changes nothing. The instance is
 * created lazily and dropped when MainApplication's observable notifies, like the other providers.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class ChatHistoryProvider implements Observer {

	private static ChatHistoryProvider instance = null;

	private SDCardDaoSession mDaoSession;
	private ChatBeanDao dao;
	private static Context appContext;

	public static ChatHistoryProvider getInstance(Context context) {
		if (instance == null) {
			instance = new ChatHistoryProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = MainApplication.getSDCardDaoSession(context);
			instance.dao = instance.mDaoSession.getChatBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	/**
	 * Copies each column across and turns the numeric key into its decimal string, so key 42
	 * becomes _id "42". Null in gives null out.
	 */
	private MsgBean changeMsgBean(ChatBean bean) {
		if (bean == null) {
			return null;
		}
		MsgBean msgBean = new MsgBean();

		msgBean.set_id(String.valueOf(bean.getId()));
		msgBean.setUserName(bean.getUsername());
		msgBean.setReceive(bean.getFriendname());
		msgBean.setType(bean.getMsgtype());
		msgBean.setMsg(bean.getMsg());
		msgBean.setDate(bean.getCreatetime());
		msgBean.setMsgstatus(bean.getMsgstatus());
		msgBean.setTime(bean.getRecordtime());
		msgBean.setMuc(bean.getMucroom());
		msgBean.setRemarkmuc(bean.getRemarkmuc());
		msgBean.setFilePath(bean.getFilepath());
		msgBean.setFilesize(bean.getFilesize());
		msgBean.setFilestatus(bean.getFilestatus());
		msgBean.setFrom(bean.getSendtype());

		return msgBean;
	}

	/**
	 * The MsgBean's _id is not copied, so the ChatBean handed to insert carries no key taken from
	 * it.
	 */
	private ChatBean changeChatBean(MsgBean bean) {
		if (bean == null) {
			return null;
		}
		ChatBean chatbean = new ChatBean();

		chatbean.setUsername(bean.getUserName());
		chatbean.setFriendname(bean.getReceive());
		chatbean.setMsgtype(bean.getType());
		chatbean.setMsg(bean.getMsg());
		chatbean.setCreatetime(bean.getDate());
		chatbean.setMsgstatus(bean.getMsgstatus());
		chatbean.setRecordtime(bean.getTime());
		chatbean.setMucroom(bean.getMuc());
		chatbean.setRemarkmuc(bean.getRemarkmuc());
		chatbean.setFilepath(bean.getFilePath());
		chatbean.setFilesize(bean.getFilesize());
		chatbean.setFilestatus(bean.getFilestatus());
		chatbean.setSendtype(bean.getFrom());

		return chatbean;
	}

	/**
	 * Unlike most methods here, this has no try/catch, so DAO exceptions reach the caller. Returns
	 * the row id.
	 */
	public long insert(MsgBean bean) {
		return dao.insertOrReplace(changeChatBean(bean));
	}

	/**
	 * Removes the pair's rows in both directions: ("UserA","UserB") deletes rows with username
	 * userA and friendname userb, and rows with username userb and friendname usera. Both
	 * arguments are lowercased with Locale.CHINA, so only lowercase stored names match. No Mucroom
	 * filter is applied here. A null name throws inside the try, so nothing is deleted.
	 */
	public void delete(String userName, String receive) {
		try {
			LogUtils.sql();
			QueryBuilder<ChatBean> qb = dao.queryBuilder();
			qb.where(qb.or(qb.and(ChatBeanDao.Properties.Username.eq(userName.toLowerCase(Locale.CHINA)), ChatBeanDao.Properties.Friendname.eq(receive.toLowerCase(Locale.CHINA))),
					qb.and(ChatBeanDao.Properties.Friendname.eq(userName.toLowerCase(Locale.CHINA)), ChatBeanDao.Properties.Username.eq(receive.toLowerCase(Locale.CHINA)))));

			List<ChatBean> olds = qb.list();
			if (null != olds && !olds.isEmpty()) {
				for (int i = 0; i < olds.size(); i++) {
					dao.delete(olds.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An id of "17" loads key 17; "abc" fails to parse, the inner catch turns it into a missing
	 * row, and nothing is written. Any other failure lands in the outer catch. The sibling
	 * updaters below follow the same steps.
	 */
	public void updateMsgStatusById(String _id, String msgstatus) {
		try {
			LogUtils.sql();
			ChatBean oldBean = null;
			try {
				oldBean = dao.load(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				oldBean = null;
			}

			if (null != oldBean) {
				oldBean.setMsgstatus(msgstatus);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateFileStatusById(String _id, String filestatus) {
		try {
			LogUtils.sql();
			ChatBean oldBean = null;
			try {
				oldBean = dao.load(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				oldBean = null;
			}

			if (null != oldBean) {
				oldBean.setFilestatus(filestatus);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMsgTimeById(String _id, String recordtime) {
		try {
			LogUtils.sql();
			ChatBean oldBean = null;
			try {
				oldBean = dao.load(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				oldBean = null;
			}

			if (null != oldBean) {
				oldBean.setRecordtime(recordtime);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMsgFilePathyId(String _id, String filepath) {
		try {
			LogUtils.sql();
			ChatBean oldBean = null;
			try {
				oldBean = dao.load(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				oldBean = null;
			}

			if (null != oldBean) {
				oldBean.setFilepath(filepath);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the status and the sendtype column (fed from the from argument) together in one update.
	 */
	public void updateMsgById(String _id, String from, String msgstatus) {
		try {
			LogUtils.sql();
			ChatBean oldBean = null;
			try {
				oldBean = dao.load(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				oldBean = null;
			}

			if (null != oldBean) {
				oldBean.setMsgstatus(msgstatus);
				oldBean.setSendtype(from);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMsgFileById(String _id, String filepath, String filestatus) {
		try {
			LogUtils.sql();
			ChatBean oldBean = null;
			try {
				oldBean = dao.load(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				oldBean = null;
			}

			if (null != oldBean) {
				oldBean.setFilepath(filepath);
				oldBean.setFilestatus(filestatus);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes extra into the msg column and status into the filestatus column.
	 */
	public void updateMsgCooperateStatusById(String _id, String status, String extra) {
		try {
			LogUtils.sql();
			ChatBean oldBean = null;
			try {
				oldBean = dao.load(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				oldBean = null;
			}

			if (null != oldBean) {
				oldBean.setMsg(extra);
				oldBean.setFilestatus(status);
				dao.update(oldBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches Mucroom exactly as given, without the lowercasing the conversation queries apply.
	 */
	public void updateRoomNameByMuc(String muc, String roomName) {
		try {
			LogUtils.sql();
			QueryBuilder<ChatBean> qb = dao.queryBuilder();
			qb.where(ChatBeanDao.Properties.Mucroom.eq(muc));

			// Every row that shares this mucroom gets the new room name.
			List<ChatBean> olds = qb.list();
			if (null != olds) {
				for (ChatBean oldBean : olds) {
					oldBean.setRemarkmuc(roomName);
					dao.update(oldBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unparsable id is caught and ignored, so no row is deleted.
	 */
	public void delete(String _id) {
		try {
			LogUtils.sql();
			try {
				dao.deleteByKey(Long.parseLong(_id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no try/catch, so a failure propagates to the caller.
	 */
	public void deleteAll() {
		dao.deleteAll();
	}

	/**
	 * Returns the converted rows for the pair, in either direction, whose Mucroom is "_". Gives
	 * null both when nothing matches and on error, never an empty list.
	 */
	public List<MsgBean> getChatMsgByUserName(String username, String receive) {
		try {
			LogUtils.sql();
			QueryBuilder<ChatBean> qb = dao.queryBuilder();
			qb.where(ChatBeanDao.Properties.Mucroom.eq("_"), qb.or(qb.and(ChatBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)), ChatBeanDao.Properties.Friendname.eq(receive
					.toLowerCase(Locale.CHINA))), qb.and(ChatBeanDao.Properties.Friendname.eq(username.toLowerCase(Locale.CHINA)), ChatBeanDao.Properties.Username.eq(receive.toLowerCase(Locale.CHINA)))));

			List<ChatBean> olds = qb.list();
			if (null != olds && !olds.isEmpty()) {
				List<MsgBean> result = new ArrayList<MsgBean>();
				for (int i = 0; i < olds.size(); i++) {
					result.add(changeMsgBean(olds.get(i)));
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts every stored row, whatever its conversation or room.
	 */
	public long getCount() {
		return dao.count();
	}

	/**
	 * Pages 0 and 1 both start at offset 0. Any other page starts at 10 × (page − 1), so page 3
	 * gives offset 20 and returns rows 21–30.
	 */
	public List<MsgBean> getChatMsgByPager(int currentPage, String username, String receive) {
		try {
			// 第0页和第1页都从头开始，每页10条
			int currentIndex = 0;
			int pageCount = 10;
			if (currentPage == 1 || currentPage == 0) {
				currentIndex = 0;
			} else {
				currentIndex = pageCount * (currentPage - 1);
			}
			LogUtils.sql();
			QueryBuilder<ChatBean> qb = dao.queryBuilder();
			qb.where(ChatBeanDao.Properties.Mucroom.eq("_"), qb.or(qb.and(ChatBeanDao.Properties.Username.eq(username.toLowerCase(Locale.CHINA)), ChatBeanDao.Properties.Friendname.eq(receive
					.toLowerCase(Locale.CHINA))), qb.and(ChatBeanDao.Properties.Friendname.eq(username.toLowerCase(Locale.CHINA)), ChatBeanDao.Properties.Username.eq(receive.toLowerCase(Locale.CHINA)))));
			// Together with the descending Id order, page 1 holds the ten highest ids, i.e. the
			// most recently inserted rows.
			qb.limit(pageCount);
			qb.offset(currentIndex);
			qb.orderDesc(ChatBeanDao.Properties.Id);

			List<ChatBean> olds = qb.list();
			if (null != olds && !olds.isEmpty()) {
				List<MsgBean> result = new ArrayList<MsgBean>();
				for (int i = 0; i < olds.size(); i++) {
					result.add(changeMsgBean(olds.get(i)));
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads every row, including those with a Mucroom other than "_". Returns null when the table
	 * is empty or loading fails.
	 */
	public List<MsgBean> getChatHistoryListAll() {
		try {
			List<ChatBean> olds = dao.loadAll();
			if (null != olds && !olds.isEmpty()) {
				List<MsgBean> result = new ArrayList<MsgBean>();
				for (int i = 0; i < olds.size(); i++) {
					result.add(changeMsgBean(olds.get(i)));
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		instance = null;
	}

}
