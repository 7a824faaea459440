/*
 * Shows the offer details promised for a cooperation, passed in as two intent extras, and builds a
 * document list from the cooperation's contact-file JSON. Each parsed entry is marked downloaded
 * or not by asking DocumentProvider whether it already has a matching record. When a download
 * screen returns with the expected codes and download_position holds an index, that entry's status
 * and path are refreshed from the stored record.
 */
package org.evtenix.main.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.yx.common.lib.core.utils.StrUtil;

public class PreferDetailActivity extends YSBaseActivity{
	
	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn,addfriend,title,prefer_content,prefer_address;
	/**
	 * Request and result codes are paired; onActivityResult acts only when both match.
	 */
	public static final int DOWNLOADFILE_REQUEST        = 122;
	public static final int DOWNLOADFILE_RESULT         = 211;
	private PreferBean preferBean;
	private CooperateBean cooperateListBean;
	private List<DocumentBean> commedDetailBeans;
	/**
	 * -1 means no download is pending; any other value indexes commedDetailBeans.
	 */
	private int download_position = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_preferential_detail);
		init();
		loadView();
		setData();
		listenerView();
	}
	
	private void init(){
		this.context       = this;
		
		Intent intent      = getIntent();
		// Either extra may be absent, which setData checks before using them.
		this.preferBean           = (PreferBean) intent.getSerializableExtra("preferBean");
		this.cooperateListBean    = (CooperateBean) intent.getSerializableExtra("cooperateListBean");
		
		commedDetailBeans = new ArrayList<DocumentBean>();
		
	}
	
	private void loadView() {
		prefer_content = (TextView) findViewById(R.id.prefer_content);
		prefer_address = (TextView) findViewById(R.id.prefer_address);
		
		titlebar      = (LinearLayout) findViewById(R.id.titlebar);
		back_btn      = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend     = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title         = (TextView) titlebar.findViewById(R.id.title);
	}
    
	private void setData(){
		title.setText("甲方承诺的优惠信息");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		// If either bean is missing, the text views stay empty and no documents are built.
		if(preferBean != null && cooperateListBean != null){
			prefer_content.setText(String.valueOf(StrUtil.dealXmlString(preferBean.getDescription())));
			prefer_address.setText(StrUtil.dealXmlString(String.valueOf(preferBean.getAddress())));
			try {
				// The contact file must be a JSON array string; a parse error or a missing key
				// stops the loop, keeping the entries already added.
				JSONArray jsonArray = new JSONArray(cooperateListBean.getContactfile());
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DocumentBean commedDetailBean = new DocumentBean();
					commedDetailBean.setFilename(jsonObject.getString("filename"));
					commedDetailBean.setFilepath(jsonObject.getString("filepath"));
					commedDetailBean.setFilesize(jsonObject.getString("filesize"));
					// Only a filetype of "file" or "1" counts as a file; any other value, such as
					// "2", is treated as an image.
					if(!jsonObject.getString("filetype").equals("file") && !jsonObject.getString("filetype").equals("1")){
						commedDetailBean.setType("image");
					}else{
						commedDetailBean.setType("file");
					}
					commedDetailBean.setIndex(jsonObject.getInt("position"));
					// For a commenderid of 42 this gives "cooperid_42", the id that
					// DocumentProvider lookups receive with the bean.
					commedDetailBean.setCommendid("cooperid_" + cooperateListBean.getCommenderid());
					
					//判断资源文件中是否存在此条数据，如果存在则将已下载标志位置为1，否则为0
					if(DocumentProvider.getInstance(context).isExist(commedDetailBean)){
						commedDetailBean.setStatus("1");
					}else{
						commedDetailBean.setStatus("0");
					}
					commedDetailBeans.add(commedDetailBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == DOWNLOADFILE_REQUEST && resultCode == DOWNLOADFILE_RESULT){
			if(download_position != -1){
				// The stored record's status and path overwrite the in-list bean's, then the index
				// is reset so a later result with no new selection changes nothing.
				DocumentBean commedDetailBean = commedDetailBeans.get(download_position);
				DocumentBean resourceBean = DocumentProvider.getInstance(context).getDocByCommendIdAndFileName(commedDetailBean);
				commedDetailBean.setStatus(resourceBean.getStatus());
				commedDetailBean.setFilepath(resourceBean.getFilepath());
				commedDetailBeans.set(download_position, commedDetailBean);
				download_position = -1;
			}
		}
	}
	
	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes this screen without setting a result.
				finish();
			}
		});
	}
	
}
