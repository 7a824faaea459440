/*
 * Decodes a QR code from one bitmap and routes the text. The bitmap is either a frame placed with
 * setCameraFrame before the screen resumes or an image picked from the gallery, and both paths end
 * in handleDecode. With no code found, it shows a toast and stays open. Otherwise it returns card
 * JSON to the caller under QRCODE_RESULT or opens a text viewer, and then closes.
 */
package org.evtenix.main.share.qrcode.coder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.galvomex.business.R;
import org.evtenix.main.contact.AddFriendActivity;

/**
 * 扫描二维码(zxing解码)。
 * 相机是设备, 本程序里没有相机: 取景帧来自替身 —— 测试用 setCameraFrame 放入的一张图片,
 * 界面显示时把它当作一帧预览来解码; 也可以从相册选一张图片解码。
 * 好友/商家名片(t=s、t=f)把其中的json以 friend_json 返回给启动者(结果码 QRCODE_RESULT),
 * 其它内容交给 ShowQrcodeTextActivity 显示。
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	private static final int CHOOSE_PICTURE = 1001;// 相册选图请求码

	/** 相机替身给出的下一帧, 解码一次后清空 */
	private static Bitmap cameraFrame;

	private ImageView ivScannerBack;
	private ImageView ivScannerPhoto;

	/** 相机替身: 放入下一帧取景画面 */
	public static void setCameraFrame(Bitmap frame) {
		cameraFrame = frame;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		ivScannerBack = (ImageView) findViewById(R.id.ivScannerBack);
		ivScannerPhoto = (ImageView) findViewById(R.id.ivScannerPhoto);
		ivScannerBack.setOnClickListener(this);
		ivScannerPhoto.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cameraFrame != null) {
			// Cleared before decoding, so a later resume, such as returning from the gallery, does
			// not decode the same frame again.
			Bitmap frame = cameraFrame;
			cameraFrame = null;
			handleDecode(decode(frame));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivScannerBack:
			finish();
			break;
		case R.id.ivScannerPhoto:// 从相册选取二维码图片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = null;
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for data that is not an image; that case and any read
				// exception both reach handleDecode as null and show the not-found toast.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handleDecode(bitmap == null ? null : decode(bitmap));
		}
	}

	/** 解码一幅画面中的二维码, 没有二维码时返回null */
	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are copied row by row as ARGB with stride width, the layout RGBLuminanceSource
		// reads.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER trades speed for accuracy; the UTF-8 hint lets Chinese text decode correctly.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** 处理扫描结果 */
	private void handleDecode(String text) {
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		QRCodeBean bean = QRCodeBean.parseUrl(text);
		// parseUrl splits the text into a key and JSON, and only keys "s" and "f" go back to the
		// caller.
		if ("s".equals(bean.getKey()) || "f".equals(bean.getKey())) {// 商家、朋友二维码
			Intent data = new Intent();
			data.putExtra("friend_json", bean.getJson());
			setResult(AddFriendActivity.QRCODE_RESULT, data);
		} else {
			Intent intent = new Intent(this, ShowQrcodeTextActivity.class);
			intent.putExtra("showtext", text);
			startActivity(intent);
		}
		// Finishes in both branches: the caller gets a result code only for card codes, and for
		// other text the viewer opens as this screen closes.
		finish();
	}
}
