/*
 * Binds a chat conversation's messages to list rows, with separate row layouts for received ("IN")
 * and sent messages. The list of MsgBean is held by reference, and getView turns each message into
 * a row: sender name and avatar, date, emoticon-expanded text, and file, photo or voice-record
 * parts. Avatar and font-size settings are read once, in the constructor, from SettingProvider.
 * Each tap or long press on a row part only posts a Message to the supplied Handler, with a code
 * in what and the row position in arg1; the handler's owner does the actual work.
 */
package org.evtenix.main.communication.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ExpressionUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 信息列表界面数据适配器
 */
public class ChatListAdapter extends BaseAdapter {

	/**
	 * ListView requires view types to lie in 0 to getViewTypeCount()-1, so these two values must
	 * stay below TYPE_COUNT.
	 */
	private static final int TYPE_IN = 0;
	private static final int TYPE_OUT = 1;
	private static final int TYPE_COUNT = 2;
	private Context cxt;
	/**
	 * Shared with the caller, not copied; a caller that changes this list changes what the adapter
	 * shows.
	 */
	private LinkedList<MsgBean> listMsg;
	private LayoutInflater inflater;
	/**
	 * Path of the user's own avatar, appended to the server base address for sent rows; empty
	 * means the fixed drawable URI is shown.
	 */
	private String head_url = "";
	/**
	 * Receives every row interaction as a Message; arg1 is the position the row had when it was
	 * last bound.
	 */
	private Handler handler;
	/**
	 * Holds the "fontSize_setting" entries read by getFontSize; it starts empty, so an empty query
	 * result leaves it empty.
	 */
	private List<SettingBean> listSettingBeans;
	private SettingProvider settingProvider;
	/**
	 * Text size for message bodies; 0 means no override, so the layout's own size is kept.
	 */
	private float fontSize;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 构造
	 * 
	 * @param formClient
	 * @param list
	 * @param handler
	 */
	public ChatListAdapter(Context formClient, LinkedList<MsgBean> list,
			Handler handler) {
		this.cxt = formClient;
		this.listMsg = list;
		this.handler = handler;
		this.listSettingBeans = new ArrayList<SettingBean>();
		settingProvider = SettingProvider.getInstance(cxt);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(4);
		// getHeadUrl falls back to the current head_url, which is still "" here, so a missing
		// "userinfobean" setting leaves it empty; this must run after cxt is assigned.
		head_url = getHeadUrl();
		getFontSize();

	}

	/**
	 * 设置list
	 * 
	 * @param list
	 */
	public void setList(LinkedList<MsgBean> list) {
		// Only swaps the reference; the caller still has to call notifyDataSetChanged for the list
		// to redraw.
		this.listMsg = list;
	}

	/**
	 * 获取list
	 * 
	 * @return
	 */
	public LinkedList<MsgBean> getList() {
		return this.listMsg;
	}

	/**
	 * 获取消息数量
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return this.listMsg.size();
	}

	/**
	 * 获取Item的viewType，根据是否是消息接收还是发送判断
	 */
	@Override
	public int getItemViewType(int position) {
		// Only an exact "IN" sender marker gives an incoming row; null or any other value is drawn
		// as a sent row.
		return "IN".equals(listMsg.get(position).getFrom()) ? TYPE_IN
				: TYPE_OUT;
	}

	/**
	 * 获取类型的数量
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever messages are inserted or removed.
		return position;
	}

	/**
	 * Scans the "selfinfo" settings for the entry named "userinfobean", parses its data as a
	 * UserInfoBean and returns its icon. The first matching entry wins. With no match, or if any
	 * step throws (a null name, for example), it returns the current head_url.
	 */
	public String getHeadUrl() {

		try {
			List<SettingBean> settingBeans = SettingProvider.getInstance(cxt)
					.getSettingByCodeBeanAll("selfinfo");
			if (settingBeans != null && !settingBeans.isEmpty()) {
				for (int i = 0; i < settingBeans.size(); i++) {
					if (settingBeans.get(i).getName().equals("userinfobean")) {
						return UserInfoBean.analyseMsgBody(
								settingBeans.get(i).getData()).getIcon();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return head_url;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolderOut holderout = null;
		// The inflater is fetched lazily on the first getView and reused for every later row.
		if (inflater == null) {
			inflater = (LayoutInflater) cxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// The type decides both which layout is inflated and which holder class the tag is cast
		// to, so the two switches below must agree.
		int currentType = getItemViewType(position);
		if (view == null) {
			switch (currentType) {
			case TYPE_IN:
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.main_tab_communication_chat_in,
						null);
				holder.useridView = (TextView) view
						.findViewById(R.id.formclient_row_userid);
				holder.dateView = (TextView) view
						.findViewById(R.id.formclient_row_date);
				holder.msgView = (TextView) view
						.findViewById(R.id.formclient_row_msg);
				holder.img_head_out = (CircularImage) view
						.findViewById(R.id.img_head_out);

				holder.formclient_row_pic = (ImageView) view
						.findViewById(R.id.formclient_row_pic);

				holder.msgfail_iamge = (ImageView) view
						.findViewById(R.id.msgfail_image);

				holder.filemsg_filename = (TextView) view
						.findViewById(R.id.filemsg_filename);

				holder.filemsg_filesize = (TextView) view
						.findViewById(R.id.filemsg_filesize);
				holder.filemsg_filestatus = (TextView) view
						.findViewById(R.id.filemsg_filestatus);

				holder.normalmsg_ll = (LinearLayout) view
						.findViewById(R.id.normalmsg_ll);
				holder.filemsg_ll = (LinearLayout) view
						.findViewById(R.id.filemsg_ll);

				holder.progressbar_picture = (ProgressBar) view
						.findViewById(R.id.progressbar_picture);
				holder.record_image = (ImageView) view
						.findViewById(R.id.record_image);
				holder.downpicture_text = (TextView) view
						.findViewById(R.id.downpicture_text);

				// The holder is stored on the view so that a recycled row skips every findViewById
				// call.
				view.setTag(holder);
				break;
			case TYPE_OUT:
				holderout = new ViewHolderOut();
				view = inflater
						.inflate(
								R.layout.main_tab_communication_chat_out,
								null);
				holderout.useridView_out = (TextView) view
						.findViewById(R.id.formclient_row_userid_out);
				holderout.dateView_out = (TextView) view
						.findViewById(R.id.formclient_row_date_out);
				holderout.msgView_out = (TextView) view
						.findViewById(R.id.formclient_row_msg_out);
				holderout.img_head_out_out = (CircularImage) view
						.findViewById(R.id.img_head_out_out);

				holderout.formclient_row_pic_out = (ImageView) view
						.findViewById(R.id.formclient_row_pic_out);
				holderout.msgfail_iamge_out = (ImageView) view
						.findViewById(R.id.msgfail_image_out);

				holderout.filemsg_filename_out = (TextView) view
						.findViewById(R.id.filemsg_filename_out);
				holderout.filemsg_filesize_out = (TextView) view
						.findViewById(R.id.filemsg_filesize_out);
				holderout.filemsg_filestatus_out = (TextView) view
						.findViewById(R.id.filemsg_filestatus_out);

				holderout.normalmsg_ll_out = (LinearLayout) view
						.findViewById(R.id.normalmsg_ll_out);
				holderout.filemsg_ll_out = (LinearLayout) view
						.findViewById(R.id.filemsg_ll_out);
				holderout.progressbar_picture_out = (ProgressBar) view
						.findViewById(R.id.progressbar_picture_out);
				holderout.progressbar_file_out = (ProgressBar) view
						.findViewById(R.id.progressbar_file_out);
				view.setTag(holderout);

				break;
			}

		} else {
			// Because getViewTypeCount returns 2, ListView only hands back a recycled view of the
			// same type, so the tag is the matching holder class.
			switch (currentType) {
			case TYPE_IN:
				holder = (ViewHolder) view.getTag();
				break;
			case TYPE_OUT:
				holderout = (ViewHolderOut) view.getTag();

				break;
			}

		}

		SpannableString spannableString = null;
		String msgbody = listMsg.get(position).getMsg();

		// Emoticon drawables are matched by "f0" followed by two digits, so "f012" in a message
		// body is replaced with that image, scaled to the chat_tab_list_image dimension.
		String zhengze = "f0[0-9]{2}"; // 表情图片资源的命名规则

		try {

			Class<R.drawable> drawable = R.drawable.class;
			int width = (int) cxt.getResources().getDimension(
					R.dimen.chat_tab_list_image);

			spannableString = ExpressionUtils.getExpressionString_original(
					drawable, cxt, msgbody, zhengze, width);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}

		// Every visibility is set explicitly on both sides of each branch, because a recycled row
		// keeps whatever state the previous message left in it.
		switch (currentType) {
		case TYPE_IN:

			FriendBean friendBean = FriendsProvider.getInstance(cxt)
					.getContactByName(listMsg.get(position).getUserName());

			// A sender with no friend record is shown as an unknown-origin label with the raw user
			// name in parentheses, next to the fixed drawable avatar.
			if (friendBean == null) {
				holder.useridView.setText("不明来历（"
						+ listMsg.get(position).getUserName() + ")");
				imageLoader.displayImage("drawable://2130837683",
						holder.img_head_out, options);
			} else {
				// ShowFriendName is called twice; its non-null result is preferred over the raw
				// user name.
				if (UserHelper.ShowFriendName(friendBean) != null) {
					holder.useridView.setText(UserHelper
							.ShowFriendName(friendBean));
				} else {
					holder.useridView.setText(listMsg.get(position)
							.getUserName());
				}

				// Friend icons are server-relative paths: they are prefixed with the server base
				// address and then passed through changeToSamllPath.
				if (StrUtil.isEmpty(friendBean.getIcon())) {
					imageLoader.displayImage("drawable://2130837683",
							holder.img_head_out, options);

				} else {

					imageLoader.displayImage(
							StrUtil.changeToSamllPath("http://chat-server.example:8080"
									+ friendBean.getIcon()),
							holder.img_head_out, options);
				}
			}

			// The file, photo and record checks run in sequence, and a later block overrides an
			// earlier one, so a "photo" row ends with filemsg_ll hidden even though the file
			// else-branch only sets the normal layout.
			if (listMsg.get(position).getType().equals("file")) {
				holder.normalmsg_ll.setVisibility(View.GONE);
				holder.filemsg_ll.setVisibility(View.VISIBLE);
				holder.filemsg_filename
						.setText(listMsg.get(position).getMsg());
				holder.filemsg_filesize.setText(FileUtils
						.convertFileSize(Long.parseLong(listMsg
								.get(position).getFilesize())));
				// Only "false" and "true" set the status text; any other value leaves the text
				// from the row's previous binding.
				if (listMsg.get(position).getFilestatus().equals("false")) {
					holder.filemsg_filestatus.setText("下载");
				}
				if (listMsg.get(position).getFilestatus().equals("true")) {
					holder.filemsg_filestatus.setText("打开");
				}

			} else {
				holder.normalmsg_ll.setVisibility(View.VISIBLE);
				holder.filemsg_ll.setVisibility(View.GONE);

			}
			// A received photo is loaded from the server path, not from a local file as on the
			// sent side.
			if (listMsg.get(position).getType().equals("photo")) {
				holder.formclient_row_pic.setVisibility(View.VISIBLE);
				holder.msgView.setVisibility(View.GONE);
				holder.filemsg_ll.setVisibility(View.GONE);

				imageLoader
						.displayImage(
								StrUtil.changeToSamllPath("http://chat-server.example:8080"
										+ listMsg.get(position).getFilePath()),
								holder.formclient_row_pic, options);

				// A filestatus of "5" marks a picture still downloading; any other value hides the
				// progress bar and caption.
				if (listMsg.get(position).getFilestatus().equals("5")) {
					holder.progressbar_picture.setVisibility(View.VISIBLE);
					holder.downpicture_text.setText("正在下载");
					holder.downpicture_text.setVisibility(View.VISIBLE);
				} else {
					holder.progressbar_picture.setVisibility(View.GONE);
					holder.downpicture_text.setVisibility(View.GONE);
				}

			} else {
				holder.formclient_row_pic.setVisibility(View.GONE);
				holder.msgView.setVisibility(View.VISIBLE);
			}
			// A record row shows the text view and hides the picture; the record image appears
			// only while filestatus is "0".
			if (listMsg.get(position).getType().equals("record")) {
				holder.formclient_row_pic.setVisibility(View.GONE);
				holder.msgView.setVisibility(View.VISIBLE);
				if (listMsg.get(position).getFilestatus().equals("0")) {
					holder.record_image.setVisibility(View.VISIBLE);
				} else {
					holder.record_image.setVisibility(View.GONE);
				}

			} else {
				holder.record_image.setVisibility(View.GONE);
			}
			// Skipped at 0, so the "small", "big" and "superbig" settings give 12, 22 and 30,
			// while other values keep the layout size.
			if (fontSize != 0) {
				holder.msgView.setTextSize(fontSize);
			}

			// Dates of 17 or more characters are reformatted by getMonthTimeDate; a shorter value,
			// such as a 10-character one, is shown verbatim.
			if (listMsg.get(position).getDate().length() >= 17) {
				holder.dateView.setText(DateUtils
						.getMonthTimeDate(listMsg.get(position).getDate()));
			} else {
				holder.dateView.setText(listMsg.get(position).getDate());
			}
			// A msgstatus of "0" shows the failure icon; a null status counts as not failed.
			if ("0".equals(listMsg.get(position).getMsgstatus())) {
				holder.msgfail_iamge.setVisibility(View.VISIBLE);
			} else {
				holder.msgfail_iamge.setVisibility(View.GONE);
			}
			// If emoticon parsing threw, spannableString is null and the text view keeps its
			// current text.
			if (spannableString != null) {
				holder.msgView.setText(spannableString);
			}

			// Listeners are set again on every bind, replacing the ones from the row's previous
			// message, so each captured position matches this message.
			holder.formclient_row_pic
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Message message = handler.obtainMessage();
							message.what = 14; // 打开图片
							message.arg1 = position;
							handler.sendMessage(message);

						}
					});

			holder.filemsg_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Within a file row, "true" posts the open code and "false" posts the download
					// code; other statuses post nothing.
					if (listMsg.get(position).getType().equals("file")) {
						if (listMsg.get(position).getFilestatus()
								.equals("true")) {
							Message message = handler.obtainMessage();
							message.what = 10; // 打开文件
							message.arg1 = position;
							handler.sendMessage(message);

						}
						if (listMsg.get(position).getFilestatus()
								.equals("false")) {
							Message message = handler.obtainMessage();
							message.what = 11; // 下载文件
							message.arg1 = position;
							handler.sendMessage(message);
						}
					}

				}
			});

			holder.msgfail_iamge.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message message = handler.obtainMessage();
					message.what = 8; // 发送失败
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});

			holder.msgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message message = handler.obtainMessage();
					message.what = 6; // 点击消息

					message.arg1 = position;
					handler.sendMessage(message);
				}
			});

			holder.img_head_out.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message message = handler.obtainMessage();
					message.what = 7; // 点击头像
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});

			// The long-press handler also passes the text view in obj, and returns true so that
			// the press is consumed instead of also firing the click.
			holder.msgView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Message message = handler.obtainMessage();
					message.what = 4; // 长按消息
					message.arg1 = position;
					message.obj = v;
					handler.sendMessage(message);
					return true;
				}
			});

			holder.formclient_row_pic
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							Message message = handler.obtainMessage();
							message.what = 21; // 长按图片
							message.arg1 = position;
							handler.sendMessage(message);
							return true;
						}
					});

			holder.filemsg_ll.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					Message message = handler.obtainMessage();
					message.what = 22; // 长按文件
					message.arg1 = position;
					handler.sendMessage(message);
					return true;
				}
			});

			break;

		case TYPE_OUT:

			// Sent rows always carry the fixed self label and the head_url avatar, whatever the
			// message's user name is.
			holderout.useridView_out.setText("自己");
			if (StrUtil.isEmpty(head_url)) {
				imageLoader.displayImage("drawable://2130837683",
						holderout.img_head_out_out, options);
			} else {
				imageLoader.displayImage(
						StrUtil.changeToSamllPath("http://chat-server.example:8080"
								+ head_url), holderout.img_head_out_out,
						options);
			}

			if (listMsg.get(position).getType().equals("file")) {
				// For sent files and photos, a time of "0" shows the progress bar; any other value
				// hides it.
				if (listMsg.get(position).getTime().equals("0")) {
					holderout.progressbar_file_out.setVisibility(View.VISIBLE);
				} else {
					holderout.progressbar_file_out.setVisibility(View.GONE);
				}
				holderout.normalmsg_ll_out.setVisibility(View.GONE);
				holderout.filemsg_ll_out.setVisibility(View.VISIBLE);
				holderout.filemsg_filename_out.setText(listMsg.get(position)
						.getMsg());
				// The file size string must parse as a long; a non-numeric size makes
				// Long.parseLong throw out of getView, since it is outside the try block.
				holderout.filemsg_filesize_out.setText(FileUtils
						.convertFileSize(Long.parseLong(listMsg
								.get(position).getFilesize())));
				// Sent files always show the open label, because the file is already on the
				// device.
				holderout.filemsg_filestatus_out.setText("打开");
			} else {
				holderout.normalmsg_ll_out.setVisibility(View.VISIBLE);
				holderout.filemsg_ll_out.setVisibility(View.GONE);

			}

			if (listMsg.get(position).getType().equals("photo")) {
				if (listMsg.get(position).getTime().equals("0")) {
					holderout.progressbar_picture_out
							.setVisibility(View.VISIBLE);
				} else {
					holderout.progressbar_picture_out.setVisibility(View.GONE);
				}
				holderout.formclient_row_pic_out.setVisibility(View.VISIBLE);
				holderout.msgView_out.setVisibility(View.GONE);
				holderout.filemsg_ll_out.setVisibility(View.GONE);
				imageLoader.displayImage(
						"file://" + listMsg.get(position).getFilePath(),
						holderout.formclient_row_pic_out, options);

			} else {
				holderout.formclient_row_pic_out.setVisibility(View.GONE);
				holderout.msgView_out.setVisibility(View.VISIBLE);
			}

			if (fontSize != 0) {
				holderout.msgView_out.setTextSize(fontSize);
			}

			if (listMsg.get(position).getDate().length() >= 17) {
				holderout.dateView_out.setText(DateUtils
						.getMonthTimeDate(listMsg.get(position).getDate()));
			} else {
				holderout.dateView_out.setText(listMsg.get(position).getDate());
			}
			if ("0".equals(listMsg.get(position).getMsgstatus())) {
				holderout.msgfail_iamge_out.setVisibility(View.VISIBLE);
			} else {
				holderout.msgfail_iamge_out.setVisibility(View.GONE);
			}
			if (spannableString != null) {
				holderout.msgView_out.setText(spannableString);
			}

			holderout.formclient_row_pic_out
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Message message = handler.obtainMessage();
							message.what = 14; // 打开图片
							message.arg1 = position;
							handler.sendMessage(message);

						}
					});

			holderout.filemsg_ll_out
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Unlike the incoming row, the status is not checked here: any sent
							// file posts the open code.
							if (listMsg.get(position).getType()
									.equals("file")) {
								Message message = handler.obtainMessage();
								message.what = 10; // 打开文件
								message.arg1 = position;
								handler.sendMessage(message);

							}

						}
					});

			holderout.msgfail_iamge_out.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message message = handler.obtainMessage();
					message.what = 8; // 发送失败
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});

			holderout.msgView_out.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message message = handler.obtainMessage();
					message.what = 6; // 点击消息
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});

			holderout.img_head_out_out.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message message = handler.obtainMessage();
					message.what = 7; // 点击头像
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});

			holderout.msgView_out
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							Message message = handler.obtainMessage();
							message.what = 4; // 长按消息
							message.arg1 = position;
							message.obj = v;
							handler.sendMessage(message);
							return true;
						}
					});

			holderout.formclient_row_pic_out
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							Message message = handler.obtainMessage();
							message.what = 21; // 长按图片
							message.arg1 = position;
							handler.sendMessage(message);
							return true;
						}
					});

			holderout.filemsg_ll_out
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							Message message = handler.obtainMessage();
							message.what = 22; // 长按文件
							message.arg1 = position;
							handler.sendMessage(message);
							return true;
						}
					});
			break;

		}
		// The same view is returned whether it was newly inflated or recycled, now fully bound to
		// this position.
		return view;
	}

	/**
	 * Maps the "fontSize" entry of the "fontSize_setting" group to a size: "small" gives 12, "big"
	 * 22, "superbig" 30, anything else 0. It runs only from the constructor, so a changed setting
	 * takes effect only in a new adapter. An exception leaves fontSize at its last value.
	 */
	private void getFontSize() {
		try {
			List<SettingBean> settingBeans = settingProvider
					.getSettingByCodeBeanAll("fontSize_setting");
			if (settingBeans != null && !settingBeans.isEmpty()) {
				// The cached entries are replaced only when the query returns something; otherwise
				// the earlier contents, empty on the first call, stay.
				listSettingBeans.clear();
				listSettingBeans.addAll(settingBeans);
			}
			if (listSettingBeans.size() != 0) {
				for (int i = 0; i < listSettingBeans.size(); i++) {

					String title = listSettingBeans.get(i).getName();

					String data = listSettingBeans.get(i).getData();

					// If several entries are named "fontSize", the last one in the list decides
					// the size.
					if (title.equals("fontSize")) {
						if (data.equals("small")) {
							fontSize = 12;
						} else if (data.equals("big")) {
							fontSize = 22;
						} else if (data.equals("superbig")) {
							fontSize = 30;
						} else {
							fontSize = 0;
						}
					}
				}

			} else {
				fontSize = 0;
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Caches the views of an incoming row, including the record image and picture-download caption
	 * that only this layout has.
	 */
	private class ViewHolder {
		private TextView dateView;
		private TextView useridView;
		private TextView msgView;
		private ImageView formclient_row_pic;

		private ImageView img_head_out;
		private ImageView msgfail_iamge;

		private TextView filemsg_filename;
		private TextView filemsg_filesize;
		private TextView filemsg_filestatus;
		private TextView downpicture_text;

		private ImageView record_image;

		private LinearLayout normalmsg_ll;
		private LinearLayout filemsg_ll;

		private ProgressBar progressbar_picture;
	}

	/**
	 * Caches the views of a sent row; besides the picture progress bar it has a file progress bar,
	 * which the incoming layout lacks.
	 */
	private class ViewHolderOut {
		private TextView dateView_out;
		private TextView useridView_out;
		private TextView msgView_out;

		private ImageView formclient_row_pic_out;
		private ImageView img_head_out_out;
		private ImageView msgfail_iamge_out;

		private TextView filemsg_filename_out;
		private TextView filemsg_filesize_out;
		private TextView filemsg_filestatus_out;

		private LinearLayout normalmsg_ll_out;
		private LinearLayout filemsg_ll_out;

		private ProgressBar progressbar_picture_out;
		private ProgressBar progressbar_file_out;
	}


}
