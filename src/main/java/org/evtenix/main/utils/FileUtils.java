/*
 * Lazily created singleton that resolves app directories under a root chosen once at construction:
 * external storage when it is mounted, otherwise the app's internal files directory. getPath
 * builds root/name/ys/kind and creates it when missing, and each public getter fixes kind to file,
 * record, picture, download or log. Static helpers create empty temp files, delete directory trees
 * recursively, format byte counts and close streams.
 */
package org.evtenix.main.utils;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 文件目录工具：SD卡下 <名称>/ys/<类别>/ 的目录(文件、语音、图片、下载、日志)
 */
public class FileUtils {

	// SD卡根目录，以"/"结尾
	public static String SDCARDPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;

	/**
	 * Created on the first getInstance and then kept, so rootPath stays fixed even if storage is
	 * mounted or removed later.
	 */
	private static FileUtils instance = null;
	// 所有目录的根：有SD卡时为SDCARDPATH，否则为应用私有目录
	private String rootPath;

	private FileUtils(Context context) {
		if (ExistSDCard()) {
			rootPath = SDCARDPATH;
		} else {
			rootPath = context.getFilesDir().getAbsolutePath() + File.separator;
		}
	}

	public static synchronized FileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtils(context.getApplicationContext());
		}
		return instance;
	}

	/** 是否有SD卡 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 取得目录(不存在则创建)，返回以"/"结尾的路径 */
	private String getPath(String name, String kind) {
		// For example, name "ysb" with kind "picture" gives rootPath + ysb/ys/picture, returned
		// with a trailing separator.
		File dir = new File(rootPath + name + File.separator + "ys" + File.separator + kind);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public String getfile_root_path(String name) {
		return getPath(name, "file");
	}

	public String getrecord_root_path(String name) {
		return getPath(name, "record");
	}

	public String getpicture_root_path(String name) {
		return getPath(name, "picture");
	}

	public String getfile_download_path(String name) {
		return getPath(name, "download");
	}

	public String getlog_root_path(String name) {
		return getPath(name, "log");
	}

	/** 图片缓存目录(ysb/ys/picture/cache)，版本更新时由delFolder清除 */
	public File createDefaultDir() {
		// Uses the picture directory of name "ysb", so the folder is
		// rootPath/ysb/ys/picture/cache.
		File dir = new File(getpicture_root_path("ysb"), "cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 在目录下新建空的临时图片文件，旧文件先删除 */
	public static File createTmpPictureFile(String dirPath, String fileName) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		if (file.exists()) {
			// Deleting first lets createNewFile make a fresh empty file; on an existing file it
			// would return false and keep the old content.
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void delAllFile(String path) {
		// listFiles returns null when the path is missing or is not a directory, in which case the
		// method does nothing.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// delAllFile and delFolder call each other to remove nested directories depth
				// first; each directory is emptied before its own delete, since File.delete fails
				// on a non-empty directory.
				delFolder(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
	}

	/** 删除目录及其内容；相对路径按SD卡根目录计 */
	public static void delFolder(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.isAbsolute()) {
			// A relative path such as "ysb/ys/picture/cache" resolves against SDCARDPATH, not
			// against the process working directory.
			folder = new File(SDCARDPATH, folderPath);
		}
		delAllFile(folder.getAbsolutePath());
		folder.delete();
	}

	/** 文件大小转成B、KB、MB、GB表示 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		// For example, 1536 is at least kb but below mb and gives "1.5 KB" with a locale-dependent
		// decimal separator; 1023 gives "1023 B".
		if (size >= gb) {
			return String.format(Locale.getDefault(), "%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			return String.format(Locale.getDefault(), "%.1f MB", (float) size / mb);
		} else if (size >= kb) {
			return String.format(Locale.getDefault(), "%.1f KB", (float) size / kb);
		}
		return size + " B";
	}

	/** 关闭流，关闭时的异常只打印 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
