/*
 * Full-screen search dialog over a list of names. Typing filters the names by substring or by the
 * start of their CharacterParser spelling, sorts the matches with PinyinComparator and shows them.
 * Tapping a row hands that row's name to the ISearchName listener. The constructor copies the
 * input into fresh SortModel entries and creates the adapter once, while showDialog inflates a new
 * view and rewires all listeners on each call. addSearchName must be called before a row can be
 * tapped.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.galvomex.business.R;
import org.evtenix.main.sql.dao.core.CustomConfigBean;

@SuppressLint("DefaultLocale")
public class CustomSearchDialog {
	private Context context;
	private LayoutInflater layoutInflater;
	private AlertDialog mAlertDialog;
	private View view;
	private TextView cancle_txt;
	private EditText search_txt;
	private ListView search_ret;
    //汉字转换为拼音的类
	private CharacterParser characterParser;
	//获取数据列表
	private List<SortModel> SourceDateList;
	//排序的适配
	private SortAdapter adapter;
	//排序值
	private PinyinComparator pinyinComparator;
	//监听
	public ISearchName isearchName;
	
	public interface ISearchResult {
		void dialogdismiss(List<CustomConfigBean> listbean);
	}
	
	public interface ISearchName {
		void searchName(String name);
	}
	
	/**
	 * 构造器
	 * @param context 调用该类的Activity
	 */
	public CustomSearchDialog(Context context, List<SortModel> friendslist){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.characterParser  = CharacterParser.getInstance();
		this.pinyinComparator = new PinyinComparator();
		// The AlertDialog is created once and reused, so repeated showDialog calls show the same
		// dialog with a new content view.
		this.mAlertDialog = new AlertDialog.Builder(this.context).create();
		//没排序前的list
		this.SourceDateList = filledData(friendslist,characterParser);
		//初始化适配器
		adapter = new SortAdapter(context,SourceDateList);
	}
	
	//对外开放的接口实现类
	public void addSearchName(ISearchName isearchName){
		
		this.isearchName=isearchName;
		
	}
	
	/**
	 * 根据输入框中的值来过滤数据
	 * @param filterStr
	 */
	private List<SortModel> filterData(String filterStr,List<SortModel> SourceDateList, CharacterParser characterParser){
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter returns the source list itself, not a copy, so the later sort reorders
		// SourceDateList in place.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// Matching is case sensitive: a row is kept if its name contains the filter or if
				// the spelling of its name starts with it; e.g. filter "ab" keeps the name "xaby"
				// by substring.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		return filterDateList;
	}
	
	public void showDialog(){
		view = layoutInflater.inflate(R.layout.custom_searchview_dialog, null);
		cancle_txt=(TextView) view.findViewById(R.id.cancle_txt);
		search_txt=(EditText) view.findViewById(R.id.search_txt);
		search_ret=(ListView) view.findViewById(R.id.search_ret);
		
		// 事件
		cancle_txt.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		
		// getItem reads the adapter's current filtered and sorted data, so the position maps to
		// the row shown, not to the source list.
		search_ret.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				isearchName.searchName(adapter.getItem(position).getName());
			}
		});
		
		
		//根据输入框输入值的改变来过滤搜索
		search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，清空列表，否则为过滤数据列表
				List<SortModel> filterDateList = filterData(s.toString(),SourceDateList,characterParser);
				//根据a-z进行排序
				Collections.sort(filterDateList, pinyinComparator);
				// Whitespace-only input is filtered above but then clears the list. The adapter is
				// attached to the ListView only on the first non-blank input, so the list stays
				// empty until then.
				if(!s.toString().trim().equals("")==true){
					search_ret.setAdapter(adapter);
					adapter.updateListView(filterDateList);
				}else{
					adapter.updateListView(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// show() must come first because AlertDialog installs its own layout when shown, which
		// would replace a view set earlier. It also sets FLAG_ALT_FOCUSABLE_IM when it has no
		// text-input view, so clearing that flag lets the keyboard open for search_txt.
		mAlertDialog.show();
		mAlertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mAlertDialog.getWindow().setGravity(Gravity.TOP);
		mAlertDialog.getWindow().setContentView(view);
		mAlertDialog.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);	
		
		
	}

	/**
	 * 为ListView填充数据
	 * @return
	 */
	private List<SortModel> filledData(List<SortModel> date, CharacterParser characterParser){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<date.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getName());
			// The first character of the spelling, upper-cased, becomes the sort letter only if it
			// is A to Z; otherwise sortLetters is left unset. An empty spelling makes substring
			// throw.
			String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
	}
}
