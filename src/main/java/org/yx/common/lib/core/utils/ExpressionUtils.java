/*
 * Turns text into a SpannableString in which each match of a caller-supplied regex is covered by
 * an image span. The image is the drawable resource whose field name in the given R.drawable class
 * equals the matched text; matches with no such field stay as plain text. Both public methods
 * delegate to one worker, which sets the width as given and takes the height either as given or
 * scaled from the image's aspect ratio.
 */
package org.yx.common.lib.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * @Description:表情代码（如 f012）替换为 drawable 中同名的表情图片
 */
public class ExpressionUtils {

	/**
	 * 表情图片宽为 width，高按原图比例
	 * 
	 * @param drawable R.drawable.class
	 * @param zhengze 表情代码的正则
	 */
	public static SpannableString getExpressionString_original(Class<?> drawable, Context context, String str, String zhengze, int width) {
		return getExpressionString(drawable, context, str, zhengze, width, 0);
	}

	/**
	 * 表情图片为指定的宽高
	 */
	public static SpannableString getExpressionString_assign(Class<?> drawable, Context context, String str, String zhengze, int width, int height) {
		return getExpressionString(drawable, context, str, zhengze, width, height);
	}

	// height 为0时按原图比例计算高度
	private static SpannableString getExpressionString(Class<?> drawable, Context context, String str, String zhengze, int width, int height) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(zhengze).matcher(str);
		while (matcher.find()) {
			int resId;
			try {
				// Looks up the static field named by the match through reflection; getInt(null)
				// works because resource ids are static int fields.
				resId = drawable.getField(matcher.group()).getInt(null);
			} catch (NoSuchFieldException e) {
				// 没有同名图片的代码保留原文
				continue;
			} catch (IllegalAccessException e) {
				continue;
			}
			Drawable image = context.getResources().getDrawable(resId);
			int h = height;
			if (h <= 0) {
				// For example, width 40 with a 64×32 image gives h = 40 × 32 / 64 = 20, truncated
				// by integer division; a drawable with no intrinsic width falls back to a square.
				h = image.getIntrinsicWidth() > 0 ? width * image.getIntrinsicHeight() / image.getIntrinsicWidth() : width;
			}
			image.setBounds(0, 0, width, h);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the code outside the
			// image span.
			spannableString.setSpan(new ImageSpan(image), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
