/*
 * Static factory methods that each build and return a new dialog object for the given context. The
 * kind of dialog is chosen by method name and overload, and the overload taking a list yields the
 * search dialog.
 */
package org.evtenix.main.share.view;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class CustomDialogFactory {

	public static CustomDialog create(Context context, boolean isText) {
		return new CustomDialog(context, isText);
	}

	public static CustomDialog create(Context context) {
		return new CustomDialog(context);
	}
	
	//创建添加好友
	public static CustomDialogAddFriend createAddFriend(Activity context) {
		return new CustomDialogAddFriend(context);
	}
	
	public static CustomDialogGridView createGridView(Context context) {
		return new CustomDialogGridView(context);
	}
	
    //搜索框
	public static CustomSearchDialog create(Context context,
			List<SortModel> friendslist) {
		return new CustomSearchDialog(context,friendslist);
	}

}
