/*
 * Static helpers for bitmaps: encoding one to PNG bytes, downloading a remote image into a cache
 * directory once, and writing bitmaps to files either directly or after downscaling. The downscale
 * path decodes twice, first only the bounds to choose a power-of-two sample size, then the pixels.
 * Writes to files go through save, which reports failure as an empty path; getImageURI throws
 * IOException instead.
 */
package org.yx.common.lib.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * @Description:图片的转换、下载与保存
 */
public class ImageUtils {

	/** 压缩后图片的最长边 */
	private static final int SMALL_SIZE = 800;

	/**
	 * Bitmap 转为 PNG 字节数组
	 * 
	 * @param needRecycle 转换后是否回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 has no effect for PNG, which is lossless.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens after compress, so once needRecycle is true the caller must not
			// use bmp again.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 下载网络图片到 dir 目录（以地址的MD5为文件名，已下载过则直接使用），返回本地文件的Uri
	 */
	public static Uri getImageURI(String path, File dir) throws IOException {
		// The file name is MD5AndKL.MD5 of the URL, so the same URL maps to the same file and is
		// fetched only while that file is absent.
		File file = new File(dir, MD5AndKL.MD5(path));
		if (!file.exists()) {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			try {
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("下载图片失败：" + conn.getResponseCode() + " " + path);
				}
				// 先写临时文件，下载完整后再改名
				File temp = new File(dir, file.getName() + ".tmp");
				InputStream in = conn.getInputStream();
				try {
					// copy closes the FileOutputStream itself; the input stream is closed here.
					copy(in, new FileOutputStream(temp));
				} finally {
					in.close();
				}
				// Only a complete temp file receives the cache name, so the exists check above
				// never accepts a partial download.
				temp.renameTo(file);
			} finally {
				conn.disconnect();
			}
		}
		return Uri.fromFile(file);
	}

	/**
	 * 保存二维码图片为 path + name + ".png"
	 * 
	 * @return 保存的文件路径，失败时为空串
	 */
	public static String saveQRCode2Sdcard(Bitmap bitmap, String path, String name) {
		File file = new File(path, name + ".png");
		return save(bitmap, Bitmap.CompressFormat.PNG, file);
	}

	/**
	 * 将选取的图片压缩后保存到 dir 目录
	 * 
	 * @return 保存的文件路径，失败时为空串
	 */
	public static String saveSmallPicture2Sdcard(Context context, Uri uri, String dir) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
			// returned; decode opens a new stream each time because the first one is consumed.
			decode(context, uri, opts);
			// For example, a 4000×3000 image has side 4000; the sample size doubles from 1 to 2, 4
			// and then 8, where 4000 / 8 = 500 ≤ 800, so the decoded image is about 500×375.
			int side = Math.max(opts.outWidth, opts.outHeight);
			opts.inSampleSize = 1;
			while (side / opts.inSampleSize > SMALL_SIZE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = decode(context, uri, opts);
			// decodeStream returns null for data it cannot decode.
			if (bitmap == null) {
				return "";
			}
			// Written as JPEG at quality 80 (see save), named after the current time in
			// milliseconds.
			return save(bitmap, Bitmap.CompressFormat.JPEG, new File(dir, System.currentTimeMillis() + ".jpg"));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 将本地图片文件压缩后保存到 dir 目录
	 */
	public static String saveSmallPicture2Sdcard(Context context, String path, String dir) {
		return saveSmallPicture2Sdcard(context, Uri.fromFile(new File(path)), dir);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private static String save(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is written at 100, where quality has no effect; any other format is written
				// at 80.
				bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 80, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// copy owns and closes out, while in stays with the caller to close.
			out.close();
		}
	}
}
