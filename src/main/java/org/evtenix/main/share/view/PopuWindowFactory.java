/*
 * Builds popup windows from data lists. The region window shows each RegionBean's name in list
 * order, so a picked position indexes the same list.
 */
package org.evtenix.main.share.view;

import android.content.Context;

import java.util.List;

import org.evtenix.main.sql.dao.common.RegionBean;

/**
 * 弹出窗口工厂
 */
public class PopuWindowFactory {

	/** 地区选择窗口：每项为地区名称，位置与list一致 */
	public CustomPopuWindow produceRegionWindow(Context context, List<RegionBean> list) {
		// An empty list gives an empty name array.
		String[] names = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).getRegion_name();
		}
		return new CustomPopuWindow(context, names);
	}
}
