/*
 * Builds Universal Image Loader display options by numeric type. Every type caches on disk and
 * decodes to RGB_565, and each case adds its own memory caching, scaling or placeholders. Types 1,
 * 4 and 6 share the default-avatar placeholders from headImage. Types with no case, including 2,
 * get memory caching only. Each call builds a new options object.
 */
package org.evtenix.main;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.galvomex.business.R;

/**
 * 图片加载显示配置
 * 1:好友列表头像 3:介绍材料大图 4:聊天头像(圆角) 5:材料九宫格缩略图 6:个人资料头像
 */
public class ImageLoaderFactory {

	public static DisplayImageOptions getInstance(int type) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		switch (type) {
		case 1:
			headImage(builder).cacheInMemory(true);
			break;
		case 3:
			builder.imageScaleType(ImageScaleType.EXACTLY)
					.considerExifParams(true)
					.resetViewBeforeLoading(true);
			break;
		case 4:
			headImage(builder).cacheInMemory(true)
					.displayer(new RoundedBitmapDisplayer(10));
			break;
		case 5:
			builder.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
			break;
		case 6:
			headImage(builder).cacheInMemory(true)
					.resetViewBeforeLoading(true);
			break;
		default:
			builder.cacheInMemory(true);
			break;
		}
		return builder.build();
	}

	// 头像：加载中、地址为空、加载失败都显示默认头像
	private static DisplayImageOptions.Builder headImage(DisplayImageOptions.Builder builder) {
		return builder.showImageOnLoading(R.drawable.img_head_out)
				.showImageForEmptyUri(R.drawable.img_head_out)
				.showImageOnFail(R.drawable.img_head_out);
	}
}
