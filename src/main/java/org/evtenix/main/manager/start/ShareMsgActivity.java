/*
 * Lets the user edit a text of at most 140 characters and post it to Sina Weibo together with an
 * image URL. loadView resolves the user's picture folder, finds the views and attaches a watcher
 * that keeps the text within num characters. setDate fills the editor from the Intent extras and
 * shows a local preview image. The share button reads the saved access token, appends the link and
 * uploads through StatusesAPI. mListener reports the outcome, and a progress view driven by
 * mHandler runs until a callback dismisses it.
 */
package org.evtenix.main.manager.start;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.galvomex.business.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.view.ProgressHorBarView;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.sina.StatusesAPI;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 分享微博界面
 */
public class ShareMsgActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private Button share_btn;
	private Intent intent;
	private Context context;
	private EditText share_content;
	private TextView surplus_words;
	/**
	 * The character limit used by both the live counter and the initial truncation in setDate.
	 */
	private int num = 140;
	private ImageView share_img;
	/**
	 * Folder for the current user's pictures; setDate looks for the preview image there.
	 */
	public String PICTURE_ROOT_PATH;

	// 获取当前用户的accesstoken
	private Oauth2AccessToken mAccessToken;
	// 微博接口类
	private StatusesAPI mStatusesAPI;
	// 分享图片
	private String shareImageUrl;
	// 分享网址
	private String shareUrl;
	// 分享描述
	private String shareDesc;

	private ProgressHorBarView progressHorBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_sina_layout);
		loadView();
		listenerView();
		setDate();
	}

	private void loadView() {
		intent = getIntent();
		context = this;
		PICTURE_ROOT_PATH = FileUtils
				.getInstance(context)
				.getpicture_root_path(
						MainApplication
								.getUsername());
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		surplus_words = (TextView) findViewById(R.id.surplus_words);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("分享到新浪微博");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		share_content = (EditText) findViewById(R.id.share_content);
		share_img = (ImageView) findViewById(R.id.share_img);
		share_btn = (Button) findViewById(R.id.share_btn);
		share_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The remaining count is num minus the current length. For example, 100 characters
				// show 40, and pasted text longer than the limit can make it negative.
				int number = num - s.length();
				surplus_words.setText("您还可以输入" + number + "个字");
				selectionStart = share_content.getSelectionStart();
				selectionEnd = share_content.getSelectionEnd();
				// When the text goes past num, the character just before the cursor is deleted,
				// the text is set again and the cursor is put back at the saved start. At position
				// 0 nothing is removed.
				if (temp.length() > num) {
					if (selectionStart > 0) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						share_content.setText(s);
						share_content.setSelection(tempSelection);
					}
				}
			}
		});
	}

	private void setDate() {
		shareImageUrl = intent.getStringExtra("imageUrl");
		shareUrl = intent.getStringExtra("url");
		shareDesc = StrUtil.dealXmlString(intent.getStringExtra("desc"));
		// The description is cut to 139 characters and a space is added, which gives exactly 140,
		// so the counter starts at 0.
		if (shareDesc.length() > num) {
			shareDesc = shareDesc.substring(0, 139);
			shareDesc = shareDesc + " ";
			Toast.makeText(context, "分享字数不能超过140个，默认截取前面140个字",
					Toast.LENGTH_LONG).show();
		}
		share_content.setText(shareDesc);
		share_content.setSelection(shareDesc.length());// 将光标移动到最后
		String imageLoadUrl = intent.getStringExtra("imageLoadUrl");
		// Any exception while resolving or decoding the preview image is caught and logged, so the
		// screen still opens with an empty image view.
		try {
			File file = new File(PICTURE_ROOT_PATH);
			Uri uri = ImageUtils.getImageURI(imageLoadUrl, file);
			Log.d("分享图片路径", uri.toString());
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
			share_img.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.share_btn:
			// The progress view gets mHandler, so its update messages come back through
			// CustomHandler to handleMessage.
			progressHorBarView = new ProgressHorBarView(mHandler, this,"正在分享···");
			// The token is read again on every click, so a token saved since the screen opened is
			// used.
			mAccessToken = SinaAccessTokenKeeper.readAccessToken(context);
			mStatusesAPI = new StatusesAPI(mAccessToken);
			// When there is a link, it is appended after the edited text with a space.
			String status = share_content.getText().toString();
			if (!TextUtils.isEmpty(shareUrl)) {
				status = status + " " + shareUrl;
			}
			// The image is sent as a URL. The three null arguments are optional parameters of
			// uploadUrlText.
			mStatusesAPI.uploadUrlText(status,
					shareImageUrl, null, null, null, mListener);
			break;
		default:
			break;
		}
	}

	/**
	 * 微博接口请求结果回调
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// The outcome is decided by the start of the JSON response. Only a response
				// starting with created_at counts as a sent post and closes the screen. An empty
				// response shows no toast.
				if (response.startsWith("{\"statuses\"")) {
					Toast.makeText(context, "获取微博信息流成功", Toast.LENGTH_LONG)
							.show();
				} else if (response.startsWith("{\"created_at\"")) {
					Toast.makeText(context, "发送微博成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(context, "发送微博失败", Toast.LENGTH_LONG).show();
				}
			}
			// The progress view is dismissed on every completed request, even when the response is
			// empty.
			progressHorBarView.dissmissDialog();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "发送微博失败", Toast.LENGTH_LONG).show();
			Log.d("sina", e.toString());
			progressHorBarView.dissmissDialog();
		}
	};

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Only message code 5 is handled; it refreshes the progress text.
		case 5:
			progressHorBarView.updateTextView();
			break;

		default:
			break;
		}
	}

	public void remove(Message msg) {
		// After each message is handled, any queued messages with the same code are dropped.
		mHandler.removeMessages(msg.what);
	}

	private final Handler mHandler = new CustomHandler(this);

	/**
	 * A static class with a WeakReference keeps the handler from holding the activity. Messages
	 * that arrive after the activity has been collected are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareMsgActivity> mActivity;

		public CustomHandler(ShareMsgActivity activity) {
			mActivity = new WeakReference<ShareMsgActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message on this handler, so none is
		// delivered after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

}
