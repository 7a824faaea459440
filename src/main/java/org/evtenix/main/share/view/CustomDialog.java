/*
 * Wraps one AlertDialog per instance and fills its window with one of several custom layouts: a
 * two-button confirm, a single-button notice, a list picker, a text input, an exit panel and a
 * share panel. Each public show method shows the dialog, then passes fixed captions and the
 * caller's callbacks to a private set...View method. That method sizes the window, installs the
 * layout and wires its click handlers. Most handlers dismiss the dialog before calling back.
 * Because the same dialog is reused, anything a call installs on it, such as a dismiss listener,
 * stays in place for later calls.
 */
package org.evtenix.main.share.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.galvomex.business.R;
import org.yx.common.lib.core.utils.KeyBoardUtils;

public class CustomDialog {

	/**
	 * Used to inflate list rows and to load title icons from resources.
	 */
	private Context context;
	/**
	 * Created once in the constructor and reused by every show call; each call replaces its window
	 * content.
	 */
	private AlertDialog dialog;

	// 是否可以取消
	public CustomDialog(Context context, boolean flag) {

		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		// flag goes straight to setCancelable, so false keeps the back key from cancelling; the
		// one-argument constructor passes true.
		dialog.setCancelable(flag);

	}

	public CustomDialog(Context context) {

		this(context, true);

	}

	public void showConfirm(String title, String content, listener l) {
		// show() runs before the setter because AlertDialog builds its own layout when first
		// shown; replacing the window content afterwards keeps the custom layout from being
		// overwritten. Id 0 means no title icon.
		dialog.show();
		setNormalView(0, title, content, "确认", "取消", l, null);
	}

	/**
	 * Same two-button layout, with icon id drawn left of the title; l1 is null, so the second
	 * button only dismisses.
	 */
	public void showDraw(int id, String title, String content, listener l) {
		dialog.show();
		setNormalView(id, title, content, "领奖", "推迟", l, null);
	}

	public void showConfirm(String content, listener l) {
		dialog.show();
		setNormalView(0, null, content, "确认", "取消", l, null);
	}

	/**
	 * l1 is called after the dialog closes when the second button is pressed; without it that
	 * button only dismisses.
	 */
	public void showConfirm(String content, listener l, listener1 l1) {
		dialog.show();
		setNormalView(0, null, content, "确认", "取消", l, l1);
	}

	public void showYes(String content, listener l) {
		dialog.show();
		setNormalView(0, null, content, "是", "否", l, null);
	}

	public void showYes(String title, String content, listener l,
			listener1 l1) {
		dialog.show();
		setNormalView(0, title, content, "是", "否", l, l1);
	}

	public void showShareDialog(listener2 l) {

		dialog.show();
		setShareView(l);

	}

	/**
	 * With no listener, setOneBtn hides the single button, so closing then depends on the
	 * cancelable flag.
	 */
	public void showOneKnown(String content) {
		dialog.show();
		setOneBtn(0, null, "我知道了", content, null);
	}

	public void showOneKnown(String content, listener l) {
		dialog.show();
		setOneBtn(0, null, "我知道了", content, l);
	}

	public void showOneUpdate(String title, String content, listener l) {
		dialog.show();
		setOneBtn(0, title, "更新", content, l);
	}

	public void showTwoUpdate(String title, String content, listener l,
			listener1 l1) {
		dialog.show();
		setNormalView(0, title, content, "更新", "取消", l, l1);
	}

	public void showOneFeedBack(String title, String postive, String content,
			listener l) {
		dialog.show();
		setOneBtn(0, title, postive, content, l);
	}

	public void showOneFeedBack(int id, String title, String postive,
			String content, listener l) {
		dialog.show();
		setOneBtn(id, title, postive, content, l);
	}

	/**
	 * Position -1 marks no row; type 0 uses the plain row layout and keeps the cancel button.
	 */
	public void showList(String title, CharSequence[] items, listenerList l) {
		dialog.show();
		setListView(0, title, null, items, 0, -1, l);
	}

	public void showList(String title, List<String> list, listenerList l) {
		dialog.show();
		setListView(0, title, list, null, 0, -1, l);
	}

	/**
	 * type 2 switches rows to the layout with a check mark, shows it on the row at position, and
	 * hides the cancel button.
	 */
	public void showList(String title, CharSequence[] items, int type,
			int position, listenerList l) {
		dialog.show();
		setListView(0, title, null, items, type, position, l);
	}

	public void showList(String title, List<String> list, int type,
			int position, listenerList l) {
		dialog.show();
		setListView(0, title, list, null, type, position, l);
	}

	// 账号在别处登录
	public void showConflictDialog(listener l, listener1 l1) {
		// No show() here: setConflictDialog sets the window type first and then shows the dialog
		// itself.
		setConflictDialog(R.drawable.app_icon_dig, "友说账号异地登录",
				"您的账号在别的地方登录，是否重新登录?", "重新登录",
				"退出", l, l1);
	}
	
	/**
	 * 提示全局、更新对话框
	 * @param content
	 * @param l
	 * @param l1
	 */
	public void showNotifyDialog(String content, listener l, listener1 l1) {
		
		setConflictDialog(R.drawable.app_icon_dig, "系统提示",
				content, "了解详情",
				"忽略", l, l1);
	}

	/**
	 * l must be non-null, since the first button calls it unconditionally.
	 */
	public void showExitDialog(listener l, listener1 l1) {
		dialog.show();
		setExitView(l, l1);
	}
	
	/**
	 * content is put in the edit field with the cursor at its end, so it must be non-null.
	 */
	public void showEidtTextDialog(String title, String content,listener3 l) {
		dialog.show();
		setEditView(0, title, content, "确认", "取消", l);
	}

	/**
	 * Row adapter over either a List or an array of labels; isList records which constructor
	 * filled it, so every accessor reads the matching source.
	 */
	public class DialogAdapter extends BaseAdapter {
		private boolean isList = false;
		private List<String> list;
		private CharSequence[] items;
		private int type;
		/**
		 * Row index whose check mark is shown when type is 2; any value outside the row range,
		 * such as -1, marks none.
		 */
		private int position;

		public DialogAdapter(List<String> list, int type, int position) {
			this.list = list;
			isList = true;
			this.type = type;
			this.position = position;
		}

		public DialogAdapter(CharSequence[] items, int type, int position) {
			this.items = items;
			isList = false;
			this.type = type;
			this.position = position;
		}

		@Override
		public int getCount() {
			// The row count comes from whichever source was given; for example, a 3-element array
			// gives 3 rows.
			return isList ? list.size() : items.length;
		}

		@Override
		public Object getItem(int position) {
			if (isList) {

				return list.get(position);

			} else {

				return items[position];
			}

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {

				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// type is fixed for each adapter, so a recycled view always has the same layout as
				// a fresh one and its cached holder matches.
				if (type == 2) {
					convertView = inflater.inflate(R.layout.custom_dialog_item_other,
							null);
					viewHolder.check_image = (ImageView) convertView
							.findViewById(R.id.check_image);
				} else {
					convertView = inflater.inflate(R.layout.custom_dialog_item, null);
				}

				// Both row layouts carry a text view with this id.
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.confirm_item);
				convertView.setTag(viewHolder);

			} else {
				// Reuses the holder cached in the view's tag to skip the findViewById lookups.
				viewHolder = (ViewHolder) convertView.getTag();
			}


			if (isList) {

				viewHolder.content.setText(list.get(position));

			} else {

				viewHolder.content.setText(items[position]);
			}


			// check_image is set only for type 2 rows, so other types skip the mark. Visibility is
			// set on every bind because recycled rows keep their earlier state; INVISIBLE keeps
			// the space the mark takes.
			if (viewHolder.check_image != null) {
				if (this.position == position) {
					viewHolder.check_image.setVisibility(View.VISIBLE);
				} else {
					viewHolder.check_image.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			private TextView content;
			private ImageView check_image;
		}

	}

	private void setListView(int id, String title, List<String> list, CharSequence[] items,
			int type, int position, final listenerList l) {
		Window window = dialog.getWindow();
		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// The width is 80% of the display width, truncated: a 1080-pixel display gives 864. The
		// other setters use the same sizing.
		p.width = (int) (d.getWidth() * 0.8);

		window.setAttributes(p);
		window.setContentView(R.layout.custom_dialog_list);
		ListView lv = (ListView) window.findViewById(R.id.custom_listview);
		Button confirm_no = (Button) window.findViewById(R.id.custom_cancel);

		if (type == 2)
			confirm_no.setVisibility(View.GONE);
		TextView confirm_title = (TextView) window.findViewById(R.id.confirm_title);
		if (title != null) {
			confirm_title.setText(title);
		}

		// A non-zero id loads a drawable; its bounds are set to its minimum size because
		// setCompoundDrawables draws nothing without bounds.
		if(id != 0){
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable, null, null, null);
		}

		// Array items are used only when list is null.
		if (list == null)
			lv.setAdapter(new DialogAdapter(items, type, position));
		else
			lv.setAdapter(new DialogAdapter(list, type, position));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The dialog closes first, then the caller gets the unchanged AdapterView
				// arguments, including the clicked position.
				dialog.dismiss();
				l.onItemClick(arg0, arg1, arg2, arg3);
			}
		});

		confirm_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Null title, content or caption leave the layout's own text in place.
	 */
	public void setOneBtn(int id, String title, String postive, String content,
			final listener l) {
		Window window = dialog.getWindow();
		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		window.setContentView(R.layout.main_tab_self_setting_about_success_dialog);

		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		TextView confirm_title = (TextView) window.findViewById(R.id.confirm_title);
		TextView confirm_content = (TextView) window
				.findViewById(R.id.confirm_content);

		if (title != null) {
			confirm_title.setText(title);
		}
		if (id != 0) {
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable, null, null, null);
		}
		if (content != null) {
			confirm_content.setText(content);
		}
		if (postive != null) {
			confirm_btn.setText(postive);
		}
		// Without a listener the button is hidden, so the handler below is never reached.
		if (l == null) {
			confirm_btn.setVisibility(View.GONE);
		}

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				l.confirm(v);
			}
		});
	}

	/**
	 * Unlike setOneBtn, captions and content are set unconditionally here.
	 */
	private void setNormalView(int id, String title, String content, String confirm,
			String cancle, final listener l, final listener1 l1) {
		Window window = dialog.getWindow();
		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		window.setContentView(R.layout.custom_dialog);
		Button confirm_yes = (Button) window.findViewById(R.id.custom_ok);
		Button confirm_no = (Button) window.findViewById(R.id.custom_cancel);
		TextView confirm_content = (TextView) window.findViewById(R.id.custom_content);

		TextView confirm_title = (TextView) window.findViewById(R.id.confirm_title);
		if (title != null) {
			confirm_title.setText(title);
		}

		if(id != 0){
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable, null, null, null);
		}

		confirm_yes.setText(confirm);
		confirm_no.setText(cancle);
		confirm_content.setText(content);

		// Tapping the message text also closes the dialog, without calling either callback.
		confirm_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});
		// A null l hides both buttons, leaving a message that closes when its text is tapped.
		if (l == null) {
			confirm_yes.setVisibility(View.GONE);
			confirm_no.setVisibility(View.GONE);
		} else {
			confirm_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					l.confirm(arg0);
				}
			});

			// The second button always closes the dialog; l1 is optional.
			confirm_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					if (l1 != null) {
						l1.cancel(arg0);
					}
				}
			});
		}
	}

	/**
	 * Same layout and wiring as setNormalView, except that the window becomes a system alert,
	 * which the platform draws above application windows when the overlay permission is held.
	 */
	private void setConflictDialog(int id, String title, String content, String confirm,
			String cancle, final listener l, final listener1 l1) {
		Window window = dialog.getWindow();
		//对话框全局显示
		//TYPE_SYSTEM_ALERT，系统级的弹出警告框
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// show() follows setType because a window's type has to be set before the window is added
		// to the window manager.
		dialog.show();
		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		window.setContentView(R.layout.custom_dialog);
		Button confirm_yes = (Button) window.findViewById(R.id.custom_ok);
		Button confirm_no = (Button) window.findViewById(R.id.custom_cancel);
		TextView confirm_content = (TextView) window.findViewById(R.id.custom_content);

		TextView confirm_title = (TextView) window.findViewById(R.id.confirm_title);
		if (title != null) {
			confirm_title.setText(title);
		}

		if(id != 0){
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable, null, null, null);
		}

		confirm_yes.setText(confirm);
		confirm_no.setText(cancle);
		confirm_content.setText(content);

		confirm_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});
		if (l == null) {
			confirm_yes.setVisibility(View.GONE);
			confirm_no.setVisibility(View.GONE);
		} else {
			confirm_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					l.confirm(arg0);
				}
			});

			confirm_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					if (l1 != null) {
						l1.cancel(arg0);
					}
				}
			});
		}
	}

	private void setEditView(int id, String title, String content, String confirm,
							 String cancle, final listener3 l) {
		final Window window = dialog.getWindow();
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its content has no text field, and that flag
		// blocks the soft keyboard. Clearing it lets the EditText raise the keyboard, and
		// ALWAYS_VISIBLE opens the keyboard at once.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		window.setContentView(R.layout.custom_dialog_edit);
		Button confirm_yes = (Button) window.findViewById(R.id.custom_ok);
		Button confirm_no = (Button) window.findViewById(R.id.custom_cancel);
		final EditText custom_edit = (EditText) window.findViewById(R.id.custom_edit);

		TextView confirm_title = (TextView) window.findViewById(R.id.confirm_title);
		if (title != null) {
			confirm_title.setText(title);
		}

		if(id != 0){
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			confirm_title.setCompoundDrawables(drawable, null, null, null);
		}

		confirm_yes.setText(confirm);
		confirm_no.setText(cancle);
		custom_edit.setText(content);
		// Puts the cursor after the prefilled text.
		custom_edit.setSelection(content.length());
		if (l == null) {
			confirm_yes.setVisibility(View.GONE);
			confirm_no.setVisibility(View.GONE);
		} else {
			confirm_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Both buttons pass the EditText itself and its current text, read after
					// dismissal.
					l.confirm(custom_edit,custom_edit.getText().toString());
				}
			});
			confirm_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					l.cancel(custom_edit, custom_edit.getText().toString());
				}
			});
			
			// Installed only when a listener is given. Since the dialog is reused, it also runs on
			// every later dismissal of this instance, whatever layout is showing then.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					KeyBoardUtils.hidden_other(context);
				}
			});
		}
		
	}

	/**
	 * Full-width exit panel with no title or message; it skips the 80% sizing the other setters
	 * use.
	 */
	private void setExitView(final listener l, final listener1 l1) {
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		window.setContentView(R.layout.main_exit_dialog);
		Button exitBtn0 = (Button) window.findViewById(R.id.exitBtn0);
		Button exitBtn1 = (Button) window.findViewById(R.id.exitBtn1);

		exitBtn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				l.confirm(v);
			}
		});
		// The second button only calls l1 when one is given.
		exitBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (l1 != null) {
					l1.cancel(v);
				}
			}
		});

	}

	/**
	 * Keeps the window's current size and gravity; each of the five rows forwards its clicked view
	 * to its own listener2 method.
	 */
	private void setShareView(final listener2 l) {
		dialog.getWindow().setContentView(R.layout.my_dialog_share_layout);
		LinearLayout share_weixin = (LinearLayout) dialog.findViewById(R.id.share_weixin);
		LinearLayout share_weixin_friend = (LinearLayout) dialog
				.findViewById(R.id.share_weixin_friend);
		LinearLayout share_sina_weibo = (LinearLayout) dialog
				.findViewById(R.id.share_sina_weibo);
		LinearLayout share_qq = (LinearLayout) dialog.findViewById(R.id.share_qq);
		LinearLayout share_qqzone = (LinearLayout) dialog.findViewById(R.id.share_qqzone);
		share_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				l.weixin(arg0);
			}
		});
		share_weixin_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				l.weixin_friend(arg0);
			}
		});
		share_sina_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				l.sina_weibo(arg0);
			}
		});
		share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				l.qq(arg0);
			}
		});
		share_qqzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				l.qqzone(arg0);
			}
		});
	}

	/**
	 * Callback for the text-input dialogs. In CustomDialog, v is the EditText; in
	 * CustomDialogAddFriend, v is the pressed view.
	 */
	public interface listener3 {
		public void confirm(View v, String editContent);

		public void cancel(View v, String editContent);
	}

	/**
	 * Single-method callback for the confirming or only button.
	 */
	public interface listener {

		public void confirm(View v);

	}

	public interface listener1 {

		public void cancel(View v);

	}

	/**
	 * One method per share row wired in setShareView.
	 */
	public interface listener2 {

		public void weixin(View v);

		public void weixin_friend(View v);

		public void sina_weibo(View v);

		public void qq(View v);

		public void qqzone(View v);
	}

	/**
	 * Receives the list's click arguments unchanged; arg2 is the clicked row's position.
	 */
	public interface listenerList {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3);
	}

}
