/*
 * Builds a VIEW intent for a local file, with the MIME type looked up from its extension.
 */
package org.yx.common.lib.core.utils;

import java.io.File;
import java.util.Locale;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * @Description:按文件扩展名打开文件
 */
public class OpenfileUtils {

	/**
	 * 查看文件的 Intent，MIME 类型由扩展名得出，未知扩展名不限类型
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		// Takes the text after the last dot, lowercased; with no dot lastIndexOf gives -1, so the
		// whole name is used, e.g. report.PDF gives pdf.
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		return intent;
	}
}
