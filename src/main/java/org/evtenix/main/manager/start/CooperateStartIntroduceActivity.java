/*
 * Edits one introduction record (title, content, region, address and up to three attachments),
 * stores it locally through IntroduceProvider and sends it to the server through
 * IntroduceServerDao. onCreate runs init, loadView, listenerView and setDefaultData in that order;
 * when the intent carries a bean, the form and attachment grid are filled from it. Three cascading
 * popups share the province, city and district lists, the temp indexes and region_id. On save,
 * attachments already on the server are collected at once and local files are uploaded
 * asynchronously. Each collected attachment reaches mHandler as a what=1 message, and the handler
 * calls saveStatus(true) once the collected count equals the number of grid items.
 */
package org.evtenix.main.manager.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.FileListActivity;
import org.evtenix.main.crop.Crop;
import org.evtenix.main.manager.adapter.SelfDelicacyGridAdapter;
import org.evtenix.main.manager.start.serverdao.IntroduceServerDao;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.IntroduceBean;
import org.evtenix.main.sql.dao.core.IntroduceProvider;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.HttpUtil;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 编辑页面
 */
public class CooperateStartIntroduceActivity extends YSBaseActivity implements
		View.OnClickListener {
	private TextView back_btn;// 取消按钮
	private LinearLayout titlebar;
	private TextView title;
	private TextView addfriend;
	private EditText marks_title;
	private EditText marks_content;
	private Context context;

	private PopuWindowFactory factory;
	private CustomPopuWindow provice_pWindow;
	private CustomPopuWindow city_pWindow;
	private CustomPopuWindow district_pWindow;
	private TextView area_tv_provice;
	private TextView area_tv_city;
	private TextView area_tv_district;
	private EditText prefer_address;
	/**
	 * Record being built for saving. It carries filedata from setDefaultData or the upload handler
	 * into saveStatus.
	 */
	private IntroduceBean tmpBean;
	/**
	 * Row of the current choice in each region list, handed to showAsDropDown. In saveStatus,
	 * tempprovice 0 on a new record means the placeholder province was chosen.
	 */
	private int tempprovice = 0;
	private int tempcity = 0;
	private int tempdistrict = 0;

	private List<RegionBean> provice;
	private List<RegionBean> city;
	private List<RegionBean> district;
	/**
	 * Id of the most specific region picked so far, as a string; "0" for the placeholder province.
	 * On a new record it stays null until the user picks something.
	 */
	private String region_id;

	private IntroduceBean intentBean;
	/**
	 * Local row id, -1 until saveStatus has inserted or updated a row; message 4 writes the server
	 * id to the local row only when this is set.
	 */
	private long id = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_cooperate_marks_add);
		init();
		loadView();
		listenerView();
		setDefaultData();
	}

	private IntroduceServerDao dao;
	private String userid;
	private String username;
	private String parentPath;// 创建图片的保存路径

	/**
	 * mHandler is a field initializer, so it already exists when this runs during onCreate and can
	 * be handed to the dao.
	 */
	private void init() {
		MainApplication application = MainApplication.getInstance();
		userid = application.getUserid();
		username = MainApplication.getUsername();
		context = this;
		tmpBean = new IntroduceBean();
		dao = new IntroduceServerDao(context, mHandler);
		parentPath = FileUtils.getInstance(context).getpicture_root_path(
				username);
		// Makes sure temp.jpg exists in the user's picture folder, because takePhoto and beginCrop
		// both point the camera and the cropper at that file.
		FileUtils.createTmpPictureFile(parentPath, "temp.jpg");

		gridList = new ArrayList<DocumentBean>();
		gridAdapter = new SelfDelicacyGridAdapter(context, gridList);
		provice = new ArrayList<RegionBean>();
		city = new ArrayList<RegionBean>();
		district = new ArrayList<RegionBean>();

		factory = new PopuWindowFactory();
		// Placeholder at index 0, so choosing position 0 in the province popup means "no address"
		// and sets region_id to "0".
		provice.add(new RegionBean(null, 0, "线上(无地址)", 0, 0, "", 0));
		provice.addAll(RegionProvider.getInstance(context).getProvice());
		provice_pWindow = factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);
		// City and district popups start with the cities under region 440000 and the districts of
		// the first of those cities, until a province is chosen or restored.
		city.addAll(RegionProvider.getInstance(context).getCity(440000));
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);
		district.addAll(RegionProvider.getInstance(context).getDistrict(
				city.get(0).getRegion_id()));
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);
	}

	private LinearLayout prefer_address_linear;
	private LinearLayout select_district_linear;

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		marks_title = (EditText) findViewById(R.id.marks_title);
		marks_content = (EditText) findViewById(R.id.marks_content);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		// The record to edit; null means a new record is being created. It is read here so
		// setDefaultData can use it.
		intentBean = (IntroduceBean) getIntent().getSerializableExtra("bean");

		gridView = (GridView) findViewById(R.id.marks_gridview);
		takephoto_iamge = (ImageView) findViewById(R.id.takephoto_image);
		choosepicture_iamge = (ImageView) findViewById(R.id.choosepicture_image);
		choosefile_image = (ImageView) findViewById(R.id.choosefile_image);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		progressbar_pt = (TextView) progressbar.findViewById(R.id.progressbar_pt);
		prefer_address_linear = (LinearLayout) findViewById(R.id.prefer_address_linear);
		select_district_linear = (LinearLayout) findViewById(R.id.select_district_linear);
	
		area_tv_provice = (TextView) findViewById(R.id.area_tv_provice);
		area_tv_city = (TextView) findViewById(R.id.area_tv_city);
		area_tv_district = (TextView) findViewById(R.id.area_tv_district);
		prefer_address = (EditText) findViewById(R.id.prefer_address);
		// The upload progress bar stays hidden until a save starts.
		progressbar.setVisibility(View.GONE);

		title.setText("编辑介绍材料");
		addfriend.setText("保存");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
	}

	/**
	 * Finds a region by exact name match and returns its index under "position" and the bean under
	 * "regionBean". With no match it returns position 0 and a null bean, so callers fall back to
	 * the first row. Example: for [placeholder, A, B] and "B", position is 2. Callers pass only
	 * non-empty names.
	 */
	private Map<String, Object> getPositionByListRegion(List<RegionBean> list,
			String address) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < list.size(); i++) {
			if (address.equals(list.get(i).getRegion_name())) {
				map.put("position", i);
				map.put("regionBean", list.get(i));
				return map;
			}
		}
		map.put("position", 0);
		map.put("regionBean", null);
		return map;
	}

	/**
	 * When saving finds no attachments, it goes straight to saveStatus, so the filedata copied
	 * here is what gets stored for an edited record.
	 */
	private void setDefaultData() {
		if (intentBean != null) {
			if (!StrUtil.isEmpty(intentBean.getFiledata())) {
				tmpBean.setFiledata(intentBean.getFiledata());
			} else {
				tmpBean.setFiledata("");
			}
			marks_title.setText(intentBean.getTitle());
			marks_content.setText(StrUtil.dealXmlString(intentBean.getContent()));
			region_id = intentBean.getRegion_id();
			area_tv_provice
					.setText(StrUtil.isEmpty(intentBean.getProvice()) ? "线上(无地址)"
							: intentBean.getProvice());
			area_tv_city
					.setText(StrUtil.isEmpty(intentBean.getCity()) ? "线上(无地址)"
							: intentBean.getCity());
			area_tv_district
					.setText(StrUtil.isEmpty(intentBean.getDistrict()) ? "线上(无地址)"
							: intentBean.getDistrict());
			// For a real province, the city and district lists are reloaded from the stored names
			// so that the popup rows and the temp indexes line up with the restored labels.
			if (intentBean.getProvice() != null
					&& !intentBean.getProvice().contains("线上")) {
				area_tv_city.setEnabled(true);
				area_tv_district.setEnabled(true);
				if (StrUtil.isEmpty(intentBean.getProvice())) {
					tempprovice = 0;
				} else {
					Map<String, Object> pMap = getPositionByListRegion(provice,
							intentBean.getProvice());
					tempprovice = (Integer) pMap.get("position");
					RegionBean pRegionBean = (RegionBean) pMap
							.get("regionBean");

					if (pRegionBean != null) {
						city.clear();
						city.addAll(RegionProvider.getInstance(context).getCity(
								pRegionBean.getRegion_id()));
					}
					// The city popup is rebuilt even when the province name was not found, in
					// which case it reuses the unchanged city list.
					city_pWindow = factory.produceRegionWindow(context, city);
					if (StrUtil.isEmpty(intentBean.getCity())) {
						tempcity = 0;
					} else {
						Map<String, Object> cMap = getPositionByListRegion(
								city, intentBean.getCity());
						tempcity = (Integer) cMap.get("position");
						RegionBean cRegionBean = (RegionBean) cMap
								.get("regionBean");
						if (cRegionBean != null) {
							district.clear();
							district.addAll(RegionProvider.getInstance(context)
									.getDistrict(cRegionBean.getRegion_id()));
							// The district popup is rebuilt only when the stored city was found in
							// the reloaded city list.
							district_pWindow = factory.produceRegionWindow(
									context, district);

							if (StrUtil.isEmpty(intentBean.getDistrict())) {
								tempdistrict = 0;
							} else {
								tempdistrict = (Integer) getPositionByListRegion(
										district, intentBean.getDistrict()).get(
										"position");
							}
						}

					}
				}
			} else {
				// Placeholder or missing province: all indexes go back to the first row and the
				// city and district pickers are disabled.
				tempprovice = 0;
				tempcity = 0;
				tempdistrict = 0;
				area_tv_city.setEnabled(false);
				area_tv_district.setEnabled(false);
			}
			// The address row is shown only for a real province. A stored address that contains
			// the placeholder text is shown as empty.
			if(intentBean.getProvice() == null || intentBean.getProvice().contains("线上")){
				prefer_address_linear.setVisibility(View.GONE);
				prefer_address.setText("");
			}else{
				prefer_address_linear.setVisibility(View.VISIBLE);
				if(intentBean.getAddress().contains("线上")){
					prefer_address.setText("");					
				}else{
					prefer_address.setText(StrUtil.dealXmlString(intentBean.getAddress()));					
				}
			}
			if (StrUtil.isEmpty(intentBean.getFiledata())) {
				gridAdapter = new SelfDelicacyGridAdapter(context, gridList);
				gridView.setAdapter(gridAdapter);
			} else {
				try {
					// filedata is a JSON array of objects with position, filepath, filetype and
					// filename, the same keys that savaJson2Sqlite writes. A filetype of "1" or
					// "file" becomes a file entry; any other value, or a missing key, becomes an
					// image.
					JSONArray array = new JSONArray(intentBean.getFiledata());
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						DocumentBean bean = new DocumentBean();
						bean.setIndex(object.getInt("position"));
						bean.setFilepath(StrUtil.formatFileUrl(object
								.getString("filepath")));
						try {
							if (object.getString("filetype").equals("1")
									|| object.getString("filetype").equals(
											"file")) {
								bean.setType("file");
							} else {
								bean.setType("image");
							}
						} catch (Exception e) {
							bean.setType("image");
							e.printStackTrace();
						}
						try {
							if (object.getString("filename") != null) {
								bean.setFilename(object.getString("filename"));
							} else {
								bean.setFilename(object.getString(""));
							}
						} catch (Exception e) {
							e.printStackTrace();
							bean.setFilename(object.getString(""));
						}

						gridList.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sorts the grid by the stored position so attachments appear in the order they
				// were saved.
				Collections.sort(gridList, new Comparator<DocumentBean>() {
					@Override
					public int compare(DocumentBean arg0, DocumentBean arg1) {
						return arg0.getIndex().compareTo(arg1.getIndex());
					}

				});
				gridAdapter = new SelfDelicacyGridAdapter(context, gridList);
				gridView.setAdapter(gridAdapter);
			}
		} else {

			// New record: empty filedata, and city and district stay disabled until a province is
			// picked.
			tmpBean.setFiledata("");
			area_tv_city.setEnabled(false);
			area_tv_district.setEnabled(false);
		}

	}

	private ImageView takephoto_iamge;
	private ImageView choosepicture_iamge;
	private ImageView choosefile_image;
	private GridView gridView;
	private SelfDelicacyGridAdapter gridAdapter;
	private ArrayList<DocumentBean> gridList;
	private LinearLayout progressbar;
	private TextView progressbar_pt;

	private void listenerView() {
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
		takephoto_iamge.setOnClickListener(this);
		choosepicture_iamge.setOnClickListener(this);
		choosefile_image.setOnClickListener(this);
		// Each click toggles the popup and registers a fresh selection callback. The callbacks
		// narrow region_id step by step: picking province P, then city C, then district D leaves
		// region_id as "P", then "C", then "D".
		area_tv_provice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (provice_pWindow.isShowing()) {
					provice_pWindow.dismiss();
				} else {
					provice_pWindow.showAsDropDown(area_tv_provice,
							tempprovice);
				}
				provice_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
									@Override
									public void getPosition(int position) {
										area_tv_provice.setText(provice.get(
												position).getRegion_name());
										tempprovice = position;
										// Position 0 is the placeholder. The city and district
										// labels take the placeholder text and are disabled, and
										// the address row is hidden.
										if (position == 0) {
											region_id = "0";
											area_tv_district.setText("线上(无地址)");
											area_tv_district.setEnabled(false);
											area_tv_city.setText("线上(无地址)");
											area_tv_city.setEnabled(false);
											prefer_address_linear.setVisibility(View.GONE);
										} else {
											prefer_address_linear.setVisibility(View.VISIBLE);
											region_id = provice
													.get(position)
													.getRegion_id() + "";
											area_tv_district.setEnabled(true);
											area_tv_city.setEnabled(true);
											city.clear();
											city.addAll(RegionProvider
													.getInstance(context)
													.getCity(
															provice.get(
																	position)
																	.getRegion_id()));
											city_pWindow = factory
													.produceRegionWindow(
															context, city);
											city_pWindow.setCount(3);
											// The district list is emptied, so the district popup
											// offers nothing until a city is chosen.
											district.clear();
											district_pWindow = factory
													.produceRegionWindow(
															context, district);
											district_pWindow.setCount(3);
											tempdistrict = 0;
											area_tv_city.setText("不限");
											area_tv_district.setText("不限");
										}

									}
								});
			}
		});
		area_tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (city_pWindow.isShowing()) {
					city_pWindow.dismiss();
				} else {
					city_pWindow.showAsDropDown(area_tv_city, tempcity);
				}
				city_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
									@Override
									public void getPosition(int position) {
										// Picking a city makes region_id that city's id, reloads
										// its districts and resets the district label.
										area_tv_city.setText(city.get(position)
												.getRegion_name());
										tempcity = position;
										region_id = city.get(position)
												.getRegion_id() + "";
										district.clear();
										district.addAll(RegionProvider
												.getInstance(context)
												.getDistrict(
														city.get(position)
																.getRegion_id()));
										district_pWindow = factory
												.produceRegionWindow(context,
														district);
										district_pWindow.setCount(3);
										area_tv_district.setText("不限");
									}
								});
			}
		});
		area_tv_district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (district_pWindow.isShowing()) {
					district_pWindow.dismiss();
				} else {
					district_pWindow.showAsDropDown(area_tv_district,
							tempdistrict);
				}
				district_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// Picking a district makes region_id that district's id.
								region_id = district.get(position)
										.getRegion_id() + "";
								area_tv_district.setText(district
										.get(position).getRegion_name());
								tempdistrict = position;
							}
						});
			}
		});
	}

	/**
	 * The Back key first saves the record locally only (isserver false), then the default handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			saveStatus(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any button action so it does not cover toasts or popups.
		KeyBoardUtils.hidden(this);
		switch (v.getId()) {
		case R.id.takephoto_image:// 拍照
			// At most three attachments. The count is the whole grid, including files already on
			// the server.
			if (gridList.size() < 3) {
				takePhoto();
			} else {
				Toast.makeText(context, "最多只能添加三份附件！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.choosepicture_image:// 相册
			if (gridList.size() < 3) {
				choosePicture();
			} else {
				Toast.makeText(context, "最多只能添加三份附件！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.choosefile_image:// 选择文件
			if (gridList.size() < 3) {
				Intent intent = new Intent(context, FileListActivity.class);
				startActivityForResult(intent, FORM_FILE);
			} else {
				Toast.makeText(context, "最多只能添加三份附件！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.reg_back_btn:// 取消
			// Cancel also stores a local copy without contacting the server; saveStatus does
			// nothing when the title is empty.
			saveStatus(false);
			KeyBoardUtils.hidden(this);
			finish();
			break;
		case R.id.addfriend_btn:// 添加
			KeyBoardUtils.hidden(this);
			savaJson2Sqlite();
			break;
		}
	}

	/**
	 * Accumulates the JSON entries for one save. It is shared with handleMessage case 1, reset at
	 * the start of each save and set to null when the save completes.
	 */
	JSONArray array = new JSONArray();

	/**
	 * Requires a title and a connected XMPP session. The save button is disabled so that a second
	 * save cannot start while uploads are pending. Attachments are handled in two passes: entries
	 * already on the server, then local files.
	 */
	private void savaJson2Sqlite() {
		if (marks_title.getText().toString().length() == 0) {
			Toast.makeText(context, "介绍材料标题不能为空!", Toast.LENGTH_LONG).show();
		} else if (!XmppConnectionManager.getConnection(context).isConnected()) {
			Toast.makeText(context, "网络连接错误,请重试!", Toast.LENGTH_LONG).show();
		} else {
			progressbar.setVisibility(View.VISIBLE);
			progressbar_pt.setText("正在上传...");
			addfriend.setEnabled(false);
			array = new JSONArray();
			if (gridList.size() != 0) {
				Toast.makeText(context, "正在后台保存数据，请勿断开网络!", Toast.LENGTH_SHORT).show();
				for (int i = 0; i < gridList.size(); i++) {
					// Entries already on the server go into array straight away. The what=1
					// message they post has no obj and only triggers the count check. Example:
					// with three entries all remote, the first such message handled already sees
					// three of three and saves.
					if (gridList.get(i).getFilepath().startsWith("http")
							|| gridList.get(i).getFilepath().startsWith("/fileUploadDown")) {
						JSONObject object = new JSONObject();
						try {
							if (gridList.get(i).getFilepath().startsWith("http")) {
								// Removes the upload host prefix so that only the server-relative
								// path is stored.
								String newurl = gridList.get(i).getFilepath()
										.replace("http://files.example:8080", "");
								object.put("filepath",newurl);
							}else{
								object.put("filepath",gridList.get(i).getFilepath());
							}
							object.put("filename", gridList.get(i).getFilename());
							object.put("filetype", gridList.get(i).getType());
							object.put("filesize", "");
							// The position records the grid order, which setDefaultData sorts by
							// on the next load.
							object.put("position", i);
							object.put("localpath", gridList.get(i).getFilepath());
							array.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}

				// Each local file is sent in its own asynchronous request. Completion order does
				// not matter because each entry carries its own position.
				for (int i = 0; i < gridList.size(); i++) {
					if (!gridList.get(i).getFilepath().startsWith("http")
							&& !gridList.get(i).getFilepath().startsWith("/fileUploadDown")) {
						try {
							final int  index = i;
							RequestParams params = new RequestParams();
							params.put("uid", userid);
							String string="";
							if(gridList.get(index).getFilepath().startsWith("file:/")){
								string = gridList.get(index).getFilepath().substring(5, gridList.get(index).getFilepath().length());
							}else{
								string = gridList.get(index).getFilepath();
							}
							File file = new File(string);
							// A missing or empty file is reported as a failed upload (what=-1)
							// instead of being sent.
							if (file.exists() && file.length() > 0) {
								params.put("profile_picture", file);
								Log.i("上传图片TAG", params.toString() + "");
								HttpUtil.post(
										"http://files.example:8080/fileUploadDown/upload", params,
										new AsyncHttpResponseHandler() {
											// 当前上传的进度
											public void onProgress(
													int bytesWritten,
													int totalSize) {
												super.onProgress(bytesWritten,
														totalSize);
												Log.i("上传图片TAG",
														bytesWritten + "/"
																+ totalSize);
											};

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													byte[] responseBody) {
												Log.i("上传图片TAG", statusCode + "");
												String str = new String(
														responseBody);
												Log.i("上传图片TAG", "str-"
														+ statusCode);
												if (str.length() == 0) {
													mHandler.sendEmptyMessage(-1);
												} else {
													// The response body goes through StrUtil.splitNum. A
													// non-empty result is stored as the attachment's
													// server path; an empty result counts as a failure.
													String string = StrUtil
															.splitNum(str);
													if (!StrUtil
															.isEmpty(string)) {
														JSONObject object = new JSONObject();
														try {
															object.put(
																	"filepath",
																	string);
															object.put(
																	"filename",
																	file.getName());
															object.put(
																	"filetype",
																	gridList.get(index).getType());
															object.put(
																	"filesize",
																	file.length());
															object.put(
																	"position",
																	index);
															object.put(
																	"localpath",
																	file.getAbsolutePath());
														} catch (JSONException e) {
															e.printStackTrace();
														}
														Message msg = mHandler
																.obtainMessage();
														msg.what = 1;
														msg.obj = object;
														mHandler.sendMessage(msg);
													} else {
														Message msg = mHandler
																.obtainMessage();
														msg.what = -1;
														msg.obj = file
																.getName();
														mHandler.sendMessage(msg);
													}
												}
											}

											// Network or HTTP failure is reported through the same
											// what=-1 message, carrying the file name.
											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] responseBody,
													Throwable error) {
												Message msg = mHandler
														.obtainMessage();
												msg.what = -1;
												msg.obj = file.getName();
												mHandler.sendMessage(msg);
											}
										});

							} else {
								Message msg = mHandler.obtainMessage();
								msg.what = -1;
								msg.obj = file.getName();
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception while preparing a request is reported as a failure,
							// using the grid entry's file name.
							mHandler.sendMessage(mHandler.obtainMessage(-1, gridList.get(i).getFilename()));
						}
					}
				}
				// saving continues in the handler once every attachment is collected
				return;
			}
			// Reached only when the grid is empty, so nothing needs uploading and the record is
			// saved directly.
			saveStatus(true);
		}
	}

	/**
	 * Writes the form into tmpBean and then to the local database; when isserver is true it also
	 * sends the record to the server. With an empty title it does nothing.
	 */
	private void saveStatus(boolean isserver) {
		if (marks_title.getText().toString().length() != 0) {
			String intro_title = "";
			List<IntroduceBean> tmp = IntroduceProvider.getInsatance(context)
					.getAllList();
			// Only new records are checked for duplicate titles. StrUtil.changeSameTitle receives
			// every existing local title along with the typed one.
			if (tmp != null && !tmp.isEmpty() && intentBean == null) {
				List<String> srcs = new ArrayList<String>();
				for (int i = 0; i < tmp.size(); i++) {
					srcs.add(tmp.get(i).getTitle());
				}
				intro_title = StrUtil.changeSameTitle(srcs, marks_title
						.getText().toString());
			} else {
				intro_title = marks_title.getText().toString();
			}
			tmpBean.setTitle(intro_title);
			tmpBean.setContent(StrUtil.dealString(marks_content.getText().toString()));
			tmpBean.setRegion_id(region_id);
			// A new record left on the placeholder province stores the placeholder as its address.
			// Otherwise the typed address is used, and text that contains the placeholder is
			// stored as empty.
			if(tempprovice==0&&intentBean==null){
				tmpBean.setAddress("线上(无地址)");
			}else{
				if(prefer_address.getText().toString().contains("线上(无地址)")){
					tmpBean.setAddress("");
				}else{
					tmpBean.setAddress(prefer_address.getText().toString());
				}
			}
		
			// Province, city and district are taken from the label texts, so "不限" or the
			// placeholder can be stored when no deeper level was picked.
			tmpBean.setProvice(area_tv_provice.getText().toString());
			tmpBean.setCity(area_tv_city.getText().toString());
			tmpBean.setDistrict(area_tv_district.getText().toString());
			if (intentBean != null) {// 修改
				id = intentBean.getId();
				tmpBean.setId(intentBean.getId());
				tmpBean.setServerid(intentBean.getServerid());
				IntroduceProvider.getInsatance(context).updateById(tmpBean);
				if (isserver) {
					// The record goes through the server update call only when it has a server id
					// other than "0"; otherwise it goes through the insert call.
					if (intentBean.getServerid() != null
							&& !intentBean.getServerid().equals("0")) {
						dao.update(tmpBean);
					} else {
						dao.insert2Server(tmpBean);
					}
				}
			} else {// 新增
				id = IntroduceProvider.getInsatance(context).insert(tmpBean);
				tmpBean.setId(id);
				// Later saves, such as Back after a failed upload, then update this row instead of
				// inserting another, and they skip the duplicate-title check.
				intentBean = tmpBean;
				if (isserver) {
					dao.insert2Server(tmpBean);
				}
			}
		}

	}

	/**
	 * The camera writes to temp.jpg; onActivityResult then crops that same file.
	 */
	private void takePhoto() {
		Uri uri = Uri.fromFile(new File(FileUtils.getInstance(context)
				.getpicture_root_path(username), "temp.jpg"));
		Crop.takeImage(this, uri);
	}

	private void choosePicture() {
		Crop.pickImage(this);
	}

	/**
	 * Camera crops are written back over temp.jpg with a 4:3 aspect.
	 */
	private void beginCrop(Uri source) {
		Uri outputUri = Uri.fromFile(new File(FileUtils.getInstance(context)
				.getpicture_root_path(username), "temp.jpg"));
		new Crop(source).output(outputUri).withAspect(4, 3).start(this);
	}

	/**
	 * Gallery picks are cropped into a file named "cropped" in the app cache directory, also 4:3.
	 */
	private void beginCropBYPick(Uri source) {
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		new Crop(source).output(outputUri).withAspect(4, 3).start(this);
	}

	/**
	 * Saves a smaller copy of the crop under parentPath and adds it to the grid as an image when
	 * it is at most 10 MB (10485760 bytes).
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			String pic_path = ImageUtils.saveSmallPicture2Sdcard(
					CooperateStartIntroduceActivity.this, Crop.getOutput(result), parentPath);
			if (pic_path != null && pic_path.length() > 0) {
				File file = new File(pic_path);

				if (file.length() > 1024 * 1024 * 10) {
					Toast.makeText(context, "单个附件大小不能大于10M,请重试", Toast.LENGTH_LONG).show();
					progressbar.setVisibility(View.GONE);
				} else {
					DocumentBean bean = new DocumentBean();
					bean.setFilename(file.getName());
					bean.setType("image");
					if(file.getAbsolutePath().startsWith("//")){
						bean.setFilepath("file:/"+file.getAbsolutePath());
					}else{
						bean.setFilepath("file://"+file.getAbsolutePath());
					}
					gridList.add(bean);
					// Re-attaching the adapter makes the grid show the added item.
					gridView.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			ToastUtils.showShort(this, Crop.getError(result).getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Crop.REQUEST_TAKE:// 相机
			if (resultCode == RESULT_OK) {
				Uri outputUri = Uri.fromFile(new File(FileUtils.getInstance(
						context).getpicture_root_path(username), "temp.jpg"));
				beginCrop(outputUri);
			}
			break;
		case Crop.REQUEST_PICK:// 图库
			if (resultCode == RESULT_OK) {
				beginCropBYPick(data.getData());
			}
			break;
		case FORM_FILE:// 选择文件
			// The file picker returns no intent when it is cancelled.
			if (data == null) {
				break;
			}
			String filepath = data.getStringExtra("filepath");
			File file = new File(filepath);
			if (file.length() > 1024 * 1024 * 10) {
				Toast.makeText(context, "单个附件大小不能大于10M,请重试", Toast.LENGTH_LONG).show();
			} else {
				// Files are added without a "file:" prefix, so the upload pass uses their path as
				// it is.
				if (filepath.length() > 0 && file.canRead() && file.canWrite()
						&& hasEnd(file)) {
					gridView.setVisibility(View.VISIBLE);
					DocumentBean bean = new DocumentBean();
					bean.setFilename(file.getName());
					bean.setType("file");
					bean.setFilepath(file.getAbsolutePath());
					gridList.add(bean);
					gridAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, "无权限或者文件格式不对!", Toast.LENGTH_LONG).show();
				}
			}

			break;
		case Crop.REQUEST_CROP:
			handleCrop(resultCode, data);
			break;
		default:
			break;
		}
	}

	@SuppressLint("DefaultLocale")
	public boolean hasEnd(File file) {
		String fileEnd = file
				.getName()
				.substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length()).toLowerCase();
		if (fileEnd.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Request code for FileListActivity, matched in onActivityResult.
	 */
	private static final int FORM_FILE=2002;
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a finished
	 * activity in memory. Each message is dispatched to the activity, which then removes any
	 * others of the same kind.
	 */
	private static class CustomHandler extends Handler {
        private WeakReference<CooperateStartIntroduceActivity> mActivity;

        public CustomHandler(CooperateStartIntroduceActivity activity) {
            mActivity = new WeakReference<CooperateStartIntroduceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }
    }
    
    /**
     * Created during construction on the main thread, so every message, including those from
     * upload callbacks, is handled in order on the UI thread.
     */
    private final Handler mHandler = new CustomHandler(this);
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
		case -1:
			// Any failed attachment shows its name and re-enables the save button, so the user can
			// try again.
			String filename = (String) msg.obj;
			Toast.makeText(context, "文件名为：" + filename + "上传失败,请稍候重试!", Toast.LENGTH_LONG).show();
			progressbar.setVisibility(View.GONE);
			addfriend.setEnabled(true);
			break;
		case 1:
			if (array == null) {
				array = new JSONArray();
			}
			if (msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				array.put(obj);
			}
			// One dot is added per collected attachment; with two collected, the text becomes
			// "正在上传..." followed by "..".
			StringBuilder builder = new StringBuilder();
			builder.append("正在上传...");
			for (int i = 0; i < array.length(); i++) {
				builder.append(".");
			}
			progressbar_pt.setText(builder.toString());
			// Completion test: the save continues only when every grid item has an entry. The
			// array is then set to null, so stray later what=1 messages start a fresh count.
			if (array.length() == gridList.size()) {
				tmpBean.setFiledata(array.toString());
				array = null;
				saveStatus(true);
			}
			break;
		// Adds an image path from msg.obj, with the same 10 MB limit and "file:" prefixing as
		// handleCrop.
		case 2:
			String choose_pic_path = (String) msg.obj;
			if (choose_pic_path.length() > 0) {
				File file = new File(choose_pic_path);
				if (file.length() > 1024 * 1024 * 10) {
					Toast.makeText(context, "单个附件大小不能大于10M,请重试", Toast.LENGTH_LONG).show();
				} else {
					DocumentBean bean = new DocumentBean();
					bean.setFilename(file.getName());
					bean.setType("image");
					if(file.getAbsolutePath().startsWith("//")){
						bean.setFilepath("file:/"+file.getAbsolutePath());
					}else{
						bean.setFilepath("file://"+file.getAbsolutePath());
					}
					gridList.add(bean);
					gridAdapter.notifyDataSetChanged();
					progressbar.setVisibility(View.GONE);
				}
			}
			break;
		// Server failure: the save button is re-enabled and the progress bar hidden so the user
		// can retry.
		case 3:
			addfriend.setEnabled(true);
			progressbar.setVisibility(View.GONE);
			Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG).show();
			break;
		// Stores the returned server id and filedata in the local row when a row id is known, and
		// copies the id to both beans before closing.
		case 4:
			String serverid = (String) msg.obj;
			if (id != -1) {
				IntroduceProvider.getInsatance(context)
						.updateServeridAndFileData(serverid, id,
								tmpBean.getFiledata());
			}
			if (intentBean != null) {
				tmpBean.setServerid(serverid);
				intentBean.setServerid(serverid);
			}
			Toast.makeText(context, "添加成功!", Toast.LENGTH_LONG).show();
			progressbar.setVisibility(View.GONE);
			finish();
			break;
		// The local row is written again from tmpBean, then the screen closes.
		case 5:
			progressbar.setVisibility(View.GONE);
			IntroduceProvider.getInsatance(context).updateById(tmpBean);
			Toast.makeText(context, "修改成功!", Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}
    }
	
	// drops pending messages of the same kind once one has been handled; not 1, each of which counts one collected attachment
	public void remove(Message msg) {
		// Example: if two what=-1 failures are queued, the first is handled and the second is
		// removed, so only one failure toast appears.
		if (msg.what != 1)
			mHandler.removeMessages(msg.what);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued message so that none is handled after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
