/*
 * Shows a partner merchant's memo and a grid of its attached files. The attachments are parsed
 * from the CooperateBean's contactfile JSON. onCreate reads the intent extras and image loader in
 * init, binds the title bar in loadView, then lets setData turn each JSON entry into a
 * DocumentBean. Each bean is marked as stored or not via DocumentProvider, sorted by position and
 * handed to PictureAdapter. Tapping an image opens a pager of full-size URLs. Tapping any other
 * file either launches DownloadActivity for a result or opens the local copy. download_position
 * links that tap to the refresh in onActivityResult.
 */
package org.evtenix.main.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.business.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.view.CustomGridView;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 合作商家信息
 */
public class PreferDetailIntroduceActivity extends YSBaseActivity {
	private Context context;
	private TextView addfriend, cooperate_detail_back,
			introduce_detail_content_detail, title;
	private LinearLayout titlebar;

	/**
	 * Both beans come from intent extras; setData renders nothing unless both are non-null, though
	 * only cooperateListBean's fields are read.
	 */
	private PreferBean preferBean;
	private CooperateBean cooperateListBean;
	/**
	 * The adapter is given this same list instance, so onActivityResult's in-place update shows up
	 * after notifyDataSetChanged.
	 */
	private List<DocumentBean> commedDetailBeans;

	private CustomGridView introduce_detail_content_list;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_introduce_detail);
		// init must run first because setData reads the beans and the adapter uses imageLoader and
		// options; loadView must precede setData, which writes into the bound views.
		init();
		loadView();
		setData();
		listenerView();
	}

	private void init() {
		context = this;
		Intent intent = getIntent();
		preferBean = (PreferBean) intent.getSerializableExtra("preferBean");
		cooperateListBean = (CooperateBean) intent
				.getSerializableExtra("cooperateListBean");
		commedDetailBeans = new ArrayList<DocumentBean>();

		imageLoader = ImageLoader.getInstance();
		// These options are applied by displayBitmap to every load, thumbnails and the fixed file
		// icon alike.
		options = ImageLoaderFactory.getInstance(3);
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		introduce_detail_content_detail = (TextView) findViewById(R.id.introduce_detail_content_detail);
		introduce_detail_content_list = (CustomGridView) findViewById(R.id.share_detail_content_list);

		cooperate_detail_back = (TextView) titlebar
				.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("详细信息");
		addfriend.setVisibility(View.GONE);
		cooperate_detail_back.setVisibility(View.VISIBLE);
	}

	private void setData() {
		if (preferBean != null && cooperateListBean != null) {
			introduce_detail_content_detail.setText(StrUtil
					.dealXmlString(cooperateListBean.getMemo()));
			// A null or empty contactfile leaves the grid without an adapter, so only the memo
			// text is shown.
			if (cooperateListBean.getContactfile() != null 
					&& !cooperateListBean.getContactfile().equals("")) {
				try {
					// Each array element needs the keys filepath, filename, filesize, filetype and
					// position; any missing key throws, skipping adapter creation so the grid
					// stays empty.
					JSONArray js = new JSONArray(cooperateListBean.getContactfile());
					for (int i = 0; i < js.length(); i++) {
						JSONObject jo = js.getJSONObject(i);
						DocumentBean DocumentBean = new DocumentBean();
						DocumentBean.setFilepath(jo.getString("filepath"));
						DocumentBean.setFilename(jo.getString("filename"));
						DocumentBean.setFilepath(jo.getString("filepath"));
						DocumentBean.setFilesize(jo.getString("filesize"));
						DocumentBean.setType(jo.getString("filetype"));
						DocumentBean.setIndex(jo.getInt("position"));
						// Prefixing the merchant's commender id ties the document to this merchant
						// when DocumentProvider looks it up.
						DocumentBean.setCommendid("cooperid_"
								+ cooperateListBean.getCommenderid());
						// Status "1" means a stored copy exists; the adapter treats "0" as needing
						// a download.
						if (DocumentProvider.getInstance(context).isExist(
								DocumentBean)) {
							DocumentBean.setStatus("1");
						} else {
							DocumentBean.setStatus("0");
						}
						commedDetailBeans.add(DocumentBean);
					}
					// Orders files by their JSON position, ascending: positions 2, 0, 1 display as
					// 0, 1, 2.
					Collections.sort(commedDetailBeans,
							new Comparator<DocumentBean>() {

								@Override
								public int compare(DocumentBean arg0,
										DocumentBean arg1) {
									return arg0.getIndex().compareTo(
											arg1.getIndex());
								}
							});
					adapter = new PictureAdapter(context, commedDetailBeans);
					introduce_detail_content_list.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			((ScrollView) findViewById(R.id.scroll)).scrollTo(0, 0);
		}
	}

	/**
	 * Request code passed to DownloadActivity; only a DOWNLOADFILE_RESULT coming back with it
	 * triggers a refresh.
	 */
	public static final int DOWNLOADFILE_REQUEST = 122;
	public static final int DOWNLOADFILE_RESULT = 211;
	/**
	 * -1 means no download is pending; the download click handler sets it to the tapped row.
	 */
	private int download_position = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DOWNLOADFILE_REQUEST: 
			switch (resultCode) {
			case DOWNLOADFILE_RESULT: 
				if (download_position != -1) {
					DocumentBean detialBean = commedDetailBeans
							.get(download_position);
					DocumentBean detailFromDbBean = DocumentProvider
							.getInstance(context)
							.getDocByCommendIdAndFileName(detialBean);
					// With no stored record the row is left unchanged and download_position stays
					// set until a later download returns. A null stored status becomes "false",
					// which getView treats like any non-"0" status and so opens the file.
					if (detailFromDbBean != null) {
						detialBean
								.setStatus(detailFromDbBean.getStatus() != null ? detailFromDbBean
										.getStatus() : "false");
						detialBean
								.setFilepath(detailFromDbBean.getFilepath() != null ? detailFromDbBean
										.getFilepath() : "");
						commedDetailBeans.set(download_position, detialBean);
						download_position = -1;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			break;
		}
	}

	private void listenerView() {
		cooperate_detail_back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both are assigned in init and read by the adapter's displayBitmap and recycling code.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Builds one grid cell per DocumentBean, shown as a thumbnail for images or a generic icon
	 * plus file name for other types.
	 */
	private class PictureAdapter extends BaseAdapter {
		/**
		 * 0 marks the size as not yet computed; getDefaultWidth caches it after the first call.
		 */
		int width = 0;
		private List<DocumentBean> list;
		private LayoutInflater inflater;
		private Context context;

		/**
		 * Kept as a field and overwritten on every getView call, so it is only valid within that
		 * call.
		 */
		private ViewHolder holder;

		private Matrix imageMatrix;

		/**
		 * Starts the asynchronous load first. The first call installs a fresh identity matrix;
		 * later calls reuse the view's own matrix. An identity matrix is passed as null.
		 */
		private void displayBitmap(ImageView mImage, String url) {
			imageLoader.displayImage(url, mImage, options);
			if (imageMatrix == null) {
				imageMatrix = new Matrix();
			} else {
				imageMatrix = mImage.getImageMatrix();
			}
			mImage.setImageMatrix(imageMatrix.isIdentity() ? null : imageMatrix);
		}

		public PictureAdapter(Context context, List<DocumentBean> list) {
			super();
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		/**
		 * Despite the name, the value is 40% of the display height, floored: a 1920-pixel-tall
		 * display gives 768.
		 */
		public int getDefaultWidth() {
			if (width == 0) {
				WindowManager wm = getWindowManager();
				Display display = wm.getDefaultDisplay();
				width = (int) Math.floor(display.getHeight() * 0.4);
			}
			return width;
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DocumentBean bean = list.get(position);
			// A null convertView is inflated and given a ViewHolder as its tag; recycled views
			// reuse the tag, so every branch below must reset what an earlier row set.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.main_tab_share_friend_commend_detail_itemview,
						null);
				holder = new ViewHolder();
				holder.share_tab_friend_commend_detail_filename_new = (TextView) convertView
						.findViewById(R.id.share_tab_friend_commend_detail_filename_new);
				holder.share_tab_friend_comment_detail_icon = (ImageView) convertView
						.findViewById(R.id.share_tab_friend_comment_detail_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Type comes from the JSON filetype; only the exact string "image" gets the thumbnail
			// layout.
			if (bean.getType().equals("image")) {
				holder.share_tab_friend_comment_detail_icon
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A filepath equal to "imagepath" shows no image. The pending load is cancelled so
				// a recycled view does not later receive another row's bitmap.
				if (!bean.getFilepath().equals("imagepath")) {
					// Server-relative filepaths are appended to this base; changeToSamllPath turns
					// the result into the thumbnail URL.
					String imaurl = "http://files.example:8080";
					displayBitmap(
							holder.share_tab_friend_comment_detail_icon,
							StrUtil.changeToSamllPath(imaurl
									+ bean.getFilepath()));
					holder.share_tab_friend_comment_detail_icon
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Collects full-size URLs of every displayable image in the
									// list, skipping "imagepath" placeholders and .gif files.
									ArrayList<String> imageList = new ArrayList<String>();
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getType()
												.equals("image")
												&& !list.get(i).getFilepath()
														.equals("imagepath")
												&& !list.get(i).getFilepath()
														.endsWith(".gif")) {
											String imaurl = "http://files.example:8080";
											imageList.add(imaurl
													+ list.get(i).getFilepath());
										}
									}
									// The tapped image's index is found by rebuilding its full URL
									// and defaults to 0 when it is absent. Example: a.jpg, b.gif,
									// c.jpg gives [a, c]; tapping c gives index 1, and tapping b
									// opens at 0.
									String[] img = {};
									img = new String[imageList.size()];
									int index = 0;
									for (int i = 0; i < imageList.size(); i++) {
										img[i] = imageList.get(i);
										String imaurl = "http://files.example:8080";
										imaurl = imaurl + bean.getFilepath();
										if (imaurl.equals(imageList.get(i))) {
											index = i;
										}
									}
									// Nothing is launched when the list has no eligible images.
									if (img.length != 0) {
										Intent intent = new Intent();
										intent.putExtra(
												"com.bravitix.merchant.imageloader.IMAGE_POSITION", index);
										intent.putExtra("com.bravitix.merchant.imageloader.IMAGES", img);
										intent.setClass(context,
												PicPagerActivity.class);
										startActivity(intent);
									}
								}
							});
				} else {
					imageLoader.cancelDisplayTask(holder.share_tab_friend_comment_detail_icon);
					holder.share_tab_friend_comment_detail_icon.setImageDrawable(null);
					holder.share_tab_friend_comment_detail_icon.setOnClickListener(null);
				}
				holder.share_tab_friend_commend_detail_filename_new
						.setVisibility(View.GONE);

				// The cast requires the icon's parent in the item layout to be a LinearLayout.
				// Image rows take the full default height, e.g. 768.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.share_tab_friend_comment_detail_icon
						.getLayoutParams();
				params.height = getDefaultWidth();
				holder.share_tab_friend_comment_detail_icon
						.setLayoutParams(params);
				holder.share_tab_friend_comment_detail_icon
						.setAdjustViewBounds(true);
				holder.share_tab_friend_comment_detail_icon
						.setMaxHeight(getDefaultWidth());
			} else {
				holder.share_tab_friend_comment_detail_icon
						.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.share_tab_friend_commend_detail_filename_new
						.setVisibility(View.VISIBLE);
				displayBitmap(holder.share_tab_friend_comment_detail_icon,
						"drawable://2130837641");
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.share_tab_friend_comment_detail_icon
						.getLayoutParams();
				params.height = getDefaultWidth() / 2;
				holder.share_tab_friend_comment_detail_icon
						.setLayoutParams(params);
				holder.share_tab_friend_comment_detail_icon
						.setAdjustViewBounds(true);
				holder.share_tab_friend_comment_detail_icon
						.setMaxHeight(getDefaultWidth() / 3);
				// A filepath equal to the literal "filepath" clears the name text and the click
				// handler.
				if (!bean.getFilepath().equals("filepath")) {
					holder.share_tab_friend_commend_detail_filename_new
							.setText(bean.getFilename());
					// Only the exact status "0" routes to the download screen; any other value,
					// including "false", opens the file directly.
					if (bean.getStatus().equals("0")) {
						holder.share_tab_friend_comment_detail_icon
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										// Recorded before launching so onActivityResult knows
										// which row to refresh.
										download_position = position;
										intent.putExtra("detail_bean", bean);
										intent.setClass(context,
												DownloadActivity.class);
										startActivityForResult(intent,
												DOWNLOADFILE_REQUEST);
									}
								});
					} else {
						holder.share_tab_friend_comment_detail_icon
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The path to open is filepath with filename appended
										// directly. Any exception from building or starting the
										// intent, such as no app handling the type, shows a toast
										// instead.
										if (bean != null)
											try {
												startActivity(OpenfileUtils
														.openFile(bean
																.getFilepath()
																+ bean.getFilename()));
											} catch (Exception e) {
												e.printStackTrace();
												Toast.makeText(context,
														"没有找到应用打开该类型的文件！",
														Toast.LENGTH_SHORT)
														.show();
											}
									}
								});
					}
				} else {
					// Clearing is needed because the recycled view may still carry the previous
					// row's name and listener.
					holder.share_tab_friend_commend_detail_filename_new.setText("");
					holder.share_tab_friend_comment_detail_icon.setOnClickListener(null);
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds the two views looked up once per inflated item view and stored as its tag.
	 */
	private class ViewHolder {
		private TextView share_tab_friend_commend_detail_filename_new;
		private ImageView share_tab_friend_comment_detail_icon;
	}

}
