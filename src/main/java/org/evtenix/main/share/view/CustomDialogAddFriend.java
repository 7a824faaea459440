/*
 * Shows add, reply and resend prompts in one reused AlertDialog and reports the user's choice
 * through CustomDialog.listener3. The add and reply prompts share setDefaultView, which picks the
 * title and message from reply, type and name. It also opens the soft keyboard for the edit field
 * and calls KeyBoardUtils.hidden_other on each dismissal. setSendAgainView reuses the same layout
 * with the edit field and the button row hidden.
 */
package org.evtenix.main.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.business.R;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;

//可参考CustomDialog，自定义对话框
public class CustomDialogAddFriend {
	/**
	 * An Activity, passed to KeyBoardUtils.hidden_other when the dialog closes.
	 */
	private Activity context;
	private AlertDialog dialog;

	public CustomDialogAddFriend(Activity context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
	}
	
	public void show(String type,String name, CustomDialog.listener3 l){
		
		setDefaultView(type,name,false,l);
	}

	public void showReply(String type,String name, CustomDialog.listener3 l){
		
		setDefaultView(type,name,true,l);
	}
	
	
	public void showAgain(CustomDialog.listener3 l){
		
		setSendAgainView(l);
	}
	
	private void setDefaultView(String type,String name, boolean reply,CustomDialog.listener3 l){
		
		dialog.show();
		// Final copy so that the anonymous click handlers can capture it.
		final CustomDialog.listener3 l_temp = l;
		Window window = dialog.getWindow();
		// Cleared so that the edit field can raise the keyboard; ALWAYS_VISIBLE opens the keyboard
		// as soon as the window shows.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(p);
		window.setContentView(R.layout.my_dialog_addfriend_layout);
		final EditText dialog_edit = (EditText)dialog.findViewById(R.id.dialog_edit);
		TextView dialog_text = (TextView)dialog.findViewById(R.id.dialog_text);
		TextView dialog_title = (TextView)dialog.findViewById(R.id.dialog_title);
		Button dialog_button_ok = (Button)dialog.findViewById(R.id.dialog_button_ok);
		Button dialog_button_cancel = (Button)dialog.findViewById(R.id.dialog_button_cancel);
		
		// reply takes precedence: a reply clears the field and hides the message line. Otherwise
		// type is read and must be non-null. Any type other than "0", together with a name that
		// StrUtil.isNumStart accepts, gets the merchant wording; everything else gets the friend
		// wording.
		if(reply){
			dialog_edit.setText("");
			dialog_title.setText("回复【" + name + "】");
			dialog_text.setVisibility(View.GONE);
		} else if(!type.equals("0") && StrUtil.isNumStart(name)){
			dialog_title.setText("添加合作商家");
			dialog_text.setText("您确定添加【"+name+"】为合作商家？");
		} else {
			dialog_title.setText("添加朋友");
			dialog_text.setText("您确定添加【"+name+"】为朋友吗？");
		}
		// Puts the cursor after any existing text; after a reply the field is empty, so the cursor
		// is at 0.
		dialog_edit.setSelection(dialog_edit.getText().length());
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				l_temp.confirm(arg0, dialog_edit.getText().toString());
			}
		});
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				l_temp.cancel(arg0,dialog_edit.getText().toString());
			}
		});
		
		// This listener stays on the shared dialog, so closing a later resend prompt also triggers
		// it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				KeyBoardUtils.hidden_other(context);
			}
		});
	}
	
	/**
	 * Unlike setDefaultView, this sets the content through dialog.setContentView and changes no
	 * keyboard flags.
	 */
	public void setSendAgainView(CustomDialog.listener3 l){
		dialog.show();
		final CustomDialog.listener3 listener = l;
		Window window = dialog.getWindow();
		WindowManager m = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(p);
		dialog.setContentView(R.layout.my_dialog_addfriend_layout);
		EditText dialog_edit = (EditText)dialog.findViewById(R.id.dialog_edit);
		TextView dialog_text = (TextView)dialog.findViewById(R.id.dialog_text);
		TextView dialog_title = (TextView)dialog.findViewById(R.id.dialog_title);
		LinearLayout message_ll = (LinearLayout)dialog.findViewById(R.id.message_ll);
		LinearLayout choose_ll = (LinearLayout)dialog.findViewById(R.id.choose_ll);
		
		dialog_title.setText("提示");
		dialog_edit.setVisibility(View.GONE);
		dialog_text.setText("重新发送");
		dialog_text.setGravity(Gravity.CENTER);
		// With the button row hidden, the message row is the only tap target.
		choose_ll.setVisibility(View.GONE);
		
		message_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With a listener, confirm is called with empty text before the dialog closes; a
				// null listener just closes it.
				if(listener != null)
					listener.confirm(arg0, "");
				dialog.dismiss();
				
			}
		});
		
	}
}
