/*
 * Builds the Intent that starts CropImageActivity and reads the outcome back from the result
 * Intent. A caller creates it with the source, optionally chains output and withAspect, then calls
 * start. In onActivityResult it matches REQUEST_CROP and calls getOutput or getError according to
 * the result code. The static pickImage and takeImage helpers start gallery and camera apps under
 * their own request codes and show a toast instead of crashing when no app can handle the Intent.
 */
package org.evtenix.main.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import org.galvomex.business.R;

/**
 * 图片裁剪(android-crop 的用法): new Crop(源图).output(目标).withAspect(x, y).start(activity),
 * 结果在 onActivityResult(REQUEST_CROP) 中读: RESULT_OK 时 getOutput, RESULT_ERROR 时 getError。
 * 另有拍照(takeImage)和从图库选图(pickImage)的入口。
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;// 裁剪
	public static final int REQUEST_PICK = 9162;// 图库
	public static final int REQUEST_TAKE = 7550;// 相机
	public static final int RESULT_ERROR = 404;

	/**
	 * Extra keys shared with CropImageActivity, which reads the aspect pair and writes the error
	 * under these names.
	 */
	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_ERROR = "error";

	/**
	 * Collects the data and extras across builder calls; start only adds the target class.
	 */
	private Intent cropIntent;

	/** @param source 要裁剪的图片 */
	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	/** 裁剪结果写到的位置 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/** 裁剪框宽高比, 如 4:3 */
	public Crop withAspect(int x, int y) {
		// A value of zero or less on either side makes CropImageActivity return the image
		// uncropped.
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	/** 打开裁剪界面, 结果回到 activity 的 onActivityResult(REQUEST_CROP) */
	public void start(Activity activity) {
		// An explicit component, so this app's crop screen handles the Intent whatever data it
		// carries.
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/** 裁剪成功时结果图片的位置 */
	public static Uri getOutput(Intent result) {
		// Returns null when the result carries no output extra, for example after a cancel.
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/** 裁剪失败时的原因 */
	public static Throwable getError(Intent result) {
		// The cast holds because CropImageActivity stores a Throwable under EXTRA_ERROR.
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	/** 从图库选一张图片, 结果回到 onActivityResult(REQUEST_PICK) */
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			// startActivityForResult throws synchronously when no activity matches, so the user
			// sees a toast instead of a crash.
			Toast.makeText(activity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
		}
	}

	/** 拍照存到 output, 结果回到 onActivityResult(REQUEST_TAKE) */
	public static void takeImage(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to this location, so the caller reads the image from output,
		// not from the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		try {
			activity.startActivityForResult(intent, REQUEST_TAKE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}
}
