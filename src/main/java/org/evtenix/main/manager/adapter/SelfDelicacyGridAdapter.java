/*
 * Backs a grid of DocumentBean entries being edited: each cell shows either an image loaded
 * through ImageLoader or a generic file icon with the file name, plus a delete button. Tapping
 * delete moves that entry from the shown list into a separate removal list and refreshes the grid,
 * so a caller reads getList for what remains and getRemoveList for what was deleted. The list
 * passed in is held by reference, so removals also change the caller's list.
 */
package org.evtenix.main.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.sql.dao.core.DocumentBean;

/**
 * 我的商品Adapter
 * 
 */
public class SelfDelicacyGridAdapter extends BaseAdapter {
	/**
	 * Collects every entry removed by a delete tap, in tap order; nothing here clears it, so it
	 * keeps growing across setList calls.
	 */
	private ArrayList<DocumentBean> removelist = new ArrayList<DocumentBean>();
	private ArrayList<DocumentBean> list;;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;// 图片加载类
	private DisplayImageOptions options;

	public SelfDelicacyGridAdapter(Context context,ArrayList<DocumentBean> list) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// 图片显示配置
		options = ImageLoaderFactory.getInstance(5);
	}
	
	/**
	 * Swaps the backing list by reference without calling notifyDataSetChanged, so the caller must
	 * trigger the redraw; the removal list is kept as it was.
	 */
	public void setList(ArrayList<DocumentBean> list){
		this.list = list;
	}
	
	public ArrayList<DocumentBean> getList(){
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an earlier entry is deleted.
		return position;
	}

	@Override
	public View getView(final int position,View converView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate and look up child views only for a new cell; a recycled cell reuses the holder
		// stored in its tag.
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = inflater.inflate(R.layout.main_tab_share_self_catering_edit_griditem,null);
			viewHolder.del_image = (ImageView) converView.findViewById(R.id.del_image);
			viewHolder.image = (ImageView) converView.findViewById(R.id.image);
			viewHolder.text = (TextView) converView.findViewById(R.id.text);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		viewHolder.del_image.setImageResource(R.drawable.del);
		// A fresh listener is attached on every bind, so a recycled cell's button refers to the
		// position it now shows; on tap the entry is added to removelist, the first element equal
		// to it is removed from list, and the grid redraws.
		viewHolder.del_image.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View view) {
    			removelist.add(list.get(position));
    			list.remove(list.get(position));
    			notifyDataSetChanged();
    		}
    	});
		
		//获取来源类型，type为image时表示是图片
		if(list.get(position).getType().equals("image")){
			//获取电子档信息
			String url = list.get(position).getFilepath();
			// Values starting with http or file:/ are loaded as they are; any other path is
			// treated as relative and prefixed with the server base, e.g. "/img/a.jpg" becomes
			// that base followed by "/img/a.jpg".
			if(url.startsWith("http")||url.startsWith("file:/")){
				//显示图片
				imageLoader.displayImage(url, viewHolder.image, options);
			}else{
				//相对路径，拼接服务器地址后显示图片
				imageLoader.displayImage("http://app-server.example:8080"+url, viewHolder.image, options);
			}
			// The name label must be hidden again here because a recycled cell may have shown it
			// for a file entry.
			viewHolder.text.setVisibility(View.GONE);
		}else{
			//显示类型图片
			imageLoader.displayImage("drawable://" + R.drawable.default_save_file, viewHolder.image, options);
			//显示文件名称
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText(list.get(position).getFilename());
		}

		return converView;
	}
	public ArrayList<DocumentBean> getRemoveList() {
		return removelist;
	}
	
	private class ViewHolder {
		ImageView del_image;
		ImageView image;
		TextView text;
	}

}
