/*
 * Takes its source, output location and aspect pair from the Intent that Crop builds. All decoding
 * and cropping happen in onCreate, so cropped is ready before either button can be pressed. Any
 * failure there ends the screen at once with a Crop.RESULT_ERROR result that carries the
 * exception. The done button adds a RESULT_OK result with the output Uri, or an error result if
 * writing fails. Cancel returns RESULT_CANCELED.
 */
package org.evtenix.main.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.galvomex.business.R;

/**
 * 裁剪界面: 从源图中央取出最大的、符合要求宽高比的区域并显示; "完成"把它以JPEG写到输出位置,
 * "取消"不写。源图过大时先按2的倍数缩小到边长不超过 MAX_SIDE。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/**
	 * The upper bound in pixels for each side of the decoded image; loadBitmap keeps doubling the
	 * sample size until both sides fit.
	 */
	private static final int MAX_SIDE = 2048;

	private ImageView crop_image;
	private Uri saveUri;
	/**
	 * Set only when onCreate succeeds; the done handler writes this bitmap.
	 */
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop__activity_crop);
		crop_image = (ImageView) findViewById(R.id.crop_image);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		Intent intent = getIntent();
		saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A missing aspect value defaults to 0, which cropCenter treats as no crop.
		int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
		int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
		try {
			Bitmap source = loadBitmap(intent.getData());
			// decodeStream returns null for data it cannot decode; this turns that into an
			// exception so it takes the same error path.
			if (source == null) {
				throw new IOException("无法读取图片: " + intent.getData());
			}
			cropped = cropCenter(source, aspectX, aspectY);
			crop_image.setImageBitmap(cropped);
		} catch (Exception e) {
			setResultError(e);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			try {
				// file Uris are opened as plain paths; any other scheme goes through the
				// ContentResolver.
				OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
						: getContentResolver().openOutputStream(saveUri);
				// Quality 90 out of 100; compress reports failure by returning false instead of
				// throwing.
				boolean written = cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				// The stream is closed before the check, so it is also released when compress
				// returns false.
				out.close();
				if (!written) {
					throw new IOException("无法写入图片: " + saveUri);
				}
				setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
			} catch (Exception e) {
				setResultError(e);
			}
			finish();
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A Throwable is Serializable, so it can travel as an extra; Crop.getError casts it back.
	 */
	private void setResultError(Throwable error) {
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
	}

	private InputStream open(Uri uri) throws IOException {
		return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
	}

	/** 读入源图, 边长超过 MAX_SIDE 时按2的倍数缩小 */
	private Bitmap loadBitmap(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight without allocating pixels. It uses up
		// the stream, so the stream is opened again for the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = open(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sampleSize = 1;
		// Example: a 5000x3000 image gives 2500 at a sample size of 2, still over 2048. At 4 it
		// gives 1250x750, so sampleSize ends at 4.
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = open(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/** 取图片中央宽高比为 aspectX:aspectY 的最大区域; 未给宽高比时原样返回 */
	static Bitmap cropCenter(Bitmap source, int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0) {
			return source;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		// 先按宽度算高度, 超出时改按高度算宽度
		int cropWidth = width;
		// Integer division truncates. Example: a 1000x600 image at 4:3 gives 1000*3/4=750, which
		// exceeds 600. So the height becomes 600 and the width 600*4/3=800.
		int cropHeight = width * aspectY / aspectX;
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		}
		// Half the leftover goes on each side, rounded down; in the 1000x600 case the region
		// starts at x 100, y 0.
		return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}
}
