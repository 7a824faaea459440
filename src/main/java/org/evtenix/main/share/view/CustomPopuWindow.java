/*
 * Builds a focusable drop-down popup listing the given strings and reports the tapped index to a
 * registered listener. The constructor fills the list through MyItemAdapter and sizes the window
 * from the screen, so the context passed in must be an Activity. Each show call first tells the
 * adapter which row to mark, then shows the popup. A tap stores the index, closes the popup and
 * calls the listener, which must be set through IlisternerListViewImp before any row is tapped.
 */
package org.evtenix.main.share.view;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.galvomex.business.R;
import org.evtenix.main.manager.adapter.MyItemAdapter;

@SuppressWarnings("deprecation")
public class CustomPopuWindow extends Activity{
	 private String[] array;
	 private Context context;
	 private ListView lvPopupList;
	 private int number_count;
	 private PopupWindow pwMyPopWindow;
	 private MyItemAdapter adapter;
	 private int count=3;
	 /**
	  * Index of the last tapped row, set by the click handler and marked again by
	  * showAsDropDown(View); it starts at 0.
	  */
	 private int selectedPosition;
	 public IlistenerListView lIlistenerListView;
	 
	 /**
	  * 接口属性
	  */
	 public  interface IlistenerListView{
		 void getPosition(int position);
	 }
	 
	
	/**
	 * 构造器
	 * @param context
	 * @param array
	 */
	public CustomPopuWindow(Context context,String[] array ){
		this.context=context;
		this.array=array;
		this.number_count=this.array.length;
		iniPopupWindow();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 接口监听器实现方法
	 * @param listenerListView
	 */
	public  void IlisternerListViewImp(IlistenerListView listenerListView){
		this.lIlistenerListView=listenerListView;
	}

	/**
	 * 取消显示pop
	 */
	public void dismiss(){
		pwMyPopWindow.dismiss();
	}

	/**
	 * 判断pop是否显示
	 * @return
	 */
	public boolean isShowing(){
		return pwMyPopWindow.isShowing();
	}

	public void showAsDropDown(View view){
		adapter.setSelectedPosition(selectedPosition);
		pwMyPopWindow.showAsDropDown(view);
	}
	
	/**
	 * 显示pop
	 * @param view
	 * @param gravity
	 * @param x
	 * @param y
	 * @param position
	 */
	public void showAtLocation(View view,int gravity,int x,int y,int position){
		
		// Uses the given position for this showing only; selectedPosition is left unchanged.
		adapter.setSelectedPosition(position);
		this.pwMyPopWindow.showAtLocation(view, gravity, x, y);
	}
	
	public void showAsDropDown(View view,int position){
		adapter.setSelectedPosition(position);
		pwMyPopWindow.showAsDropDown(view);
	}

	private void iniPopupWindow() {
		// 获取自定义布局文件mylist_inflacter.xml的视图
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View editChannelsView = inflater.inflate(R.layout.mylist_inflacter,
				null);
		lvPopupList = (ListView) editChannelsView.findViewById(R.id.listView);

		// 创建自定义样式的PopuWindow
		pwMyPopWindow = new PopupWindow(editChannelsView);
		//设置可获取焦点
		pwMyPopWindow.setFocusable(true);
		adapter = new MyItemAdapter(context, array);
		lvPopupList.setAdapter(adapter);
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				setPosition(index);
				// 隐藏窗口
				pwMyPopWindow.dismiss();
				lIlistenerListView.getPosition(index);
			}
		});
		
		//调整自适应
		lvPopupList.measure(0, 0);
		WindowManager wm = 
			 ((Activity)context).getWindowManager();
		 Display display=wm.getDefaultDisplay();
		 int width=(int)Math.floor(display.getWidth());
	     int height=(int)Math.floor(display.getHeight());
					
		
		//数据集合小于最大窗口的一半
		if(lvPopupList.getMeasuredWidth()<=(width/2))
		{
		pwMyPopWindow.setWidth(width/2);
		}else{
		 pwMyPopWindow.setWidth((width*2)/3);	
		}
		
		//调整高度
		//数据集合小于最大窗口的一半
		if(lvPopupList.getMeasuredHeight()*number_count<=height/2)
		{
			 pwMyPopWindow.setHeight(lvPopupList.getMeasuredHeight()*number_count+10);
		}else{
		pwMyPopWindow.setHeight(height/2);
		}
	
		
		// 需要设置一下此参数，点击外边可消失
		pwMyPopWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
		// 设置点击窗口外边窗口消失
		pwMyPopWindow.setOutsideTouchable(true);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; e.g. 10 dp
		// at density 2.75 is 27.5 + 0.5, giving 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse; e.g. 100 px at density 2.75 is 36.36 + 0.5, giving 36.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		// The sp conversions use scaledDensity instead of density, because scaledDensity also
		// carries the user's font size setting.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public void setPosition(int position){
		this.selectedPosition=position;
	}

}
