/*
 * Shows a drop-down menu of three actions anchored under a given view, with each entry starting an
 * activity and then closing the menu. The menu is built fresh on every call to
 * SelectAddPopupWindow from a layout resource, which needs the constructor's context to be an
 * Activity because the screen size is read through its window manager.
 */
package org.evtenix.main.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.galvomex.business.R;

public class AddPopuWindowActivity extends Activity{
	private PopupWindow mMenuView;
	private Context context;
	private LayoutInflater inflater_add;
	private View layout_add;
	private LinearLayout ll_addFriend;
	private LinearLayout ll_groupchat;
	private LinearLayout ll_addbusiness;
	
	public AddPopuWindowActivity(Context context){
		this.context = context;
	}
	/**
	 * Takes its width from the screen width and wraps its height. The height passed to the
	 * constructor is replaced before showing.
	 */
	public void SelectAddPopupWindow(TextView binderView){
		inflater_add = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout_add = inflater_add.inflate(R.layout.main_tab_contact_add_layout,null);
		int h = (((Activity)context).getWindowManager().getDefaultDisplay().getHeight());
		int w = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
		mMenuView = new PopupWindow(layout_add,w,h);
		// A 1080-pixel-wide screen gives 1080/2+50 = 590.
		mMenuView.setWidth((w/2)+50);
		mMenuView.setHeight(LayoutParams.WRAP_CONTENT);
		mMenuView.setFocusable(true);	
		mMenuView.setAnimationStyle(R.style.addfriendstyle);    
		// Zero ARGB is fully transparent, so only the inflated layout's own drawing shows.
		ColorDrawable dw = new ColorDrawable(0x0000000);    
		mMenuView.setBackgroundDrawable(dw); 
		
		// Popup width 590, anchor width 100: offset = 590-100-15 = 475. Shown at -475, the left
		// edge sits 475 px left of the anchor and the right edge 15 px past the anchor's right
		// edge.
		int xoffInPixels = mMenuView.getWidth() - binderView.getWidth() - 15;
		mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);
		
		ll_groupchat = (LinearLayout) layout_add.findViewById(R.id.ll_groupchat);
		ll_addFriend = (LinearLayout) layout_add.findViewById(R.id.ll_addfriend);
		ll_addbusiness = (LinearLayout) layout_add.findViewById(R.id.ll_addbusiness);
		ll_groupchat.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, SendGroupMessageActivity.class);
				context.startActivity(intent);		
				mMenuView.dismiss();
			}
		});
		ll_addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddFriendActivity.class);
				intent.putExtra("iscooperater", false);
				context.startActivity(intent);		
				mMenuView.dismiss();
			}
		});
		ll_addbusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddBusinessActivity.class);
				intent.putExtra("iscooperater", false);
				context.startActivity(intent);		
				mMenuView.dismiss();
			}
		});
		
		// An ACTION_UP above the top of pop_layout inside the inflated view dismisses the menu.
		// Returning true consumes every touch on the root view, including those below that line.
		layout_add.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = layout_add.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						mMenuView.dismiss();
					}
				}				
				return true;
			}
	    });	
	}

}
