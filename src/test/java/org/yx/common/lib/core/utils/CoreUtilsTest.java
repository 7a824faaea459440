/*
 * Checks the app's string helpers with fixed inputs: MD5 and Base64 encoding, turning emoji codes
 * in text into image spans, the account, phone, email and password validators, and timestamp
 * formatting. Each test calls the static helpers directly. Only the emoji test needs the
 * Robolectric application, which it uses to load drawables; the nested drawable class is where
 * that test's codes are looked up.
 */
package org.yx.common.lib.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/** 各界面依赖的校验与编码规则 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilsTest {

	/** 表情代码对应的图片（仿 R.drawable） */
	public static class drawable {
		/**
		 * Only f001 is declared here. Any other code the pattern matches, such as f099, has no
		 * image and must stay as plain text. The value is a platform drawable, so no app resource
		 * is needed.
		 */
		public static final int f001 = android.R.drawable.star_big_on;
	}

	@Test
	public void payPasswordMd5AndResetPasswordBase64() {
		// The helper must give lowercase 32-character hex. The empty-input case checks that
		// zero-length text still gives a digest and does not fail.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5AndKL.MD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5AndKL.MD5(""));
		byte[] longPassword = "密码0123456789abcdefghijklmnopqrstuvwxyz0123456789".getBytes(StandardCharsets.UTF_8);
		// The JDK encoder is the reference. The input is 6 bytes of UTF-8 Chinese plus 46 ASCII
		// bytes, 52 in all, and 52 mod 3 = 1, so the output must end in two '=' pads. The
		// multibyte characters also give negative byte values.
		assertEquals(java.util.Base64.getEncoder().encodeToString(longPassword), Base64.encode(longPassword));
	}

	@Test
	public void emojiCodesBecomeImagesOnlyWhereADrawableExists() {
		// The pattern, f0 followed by two digits, matches both f001 and f099, and 20 is the image
		// size.
		SpannableString s = ExpressionUtils.getExpressionString_original(drawable.class,
				RuntimeEnvironment.getApplication(), "好f001和f099", "f0[0-9]{2}", 20);
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// f001 follows the one-character 好, so its span starts at 1 and ends, exclusively, at 1 +
		// 4 = 5.
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(5, s.getSpanEnd(spans[0]));
		// The size argument becomes the drawable's bound width.
		assertEquals(20, spans[0].getDrawable().getBounds().width());

		// The assign variant takes width and height separately, here 30 and 40, so the bounds must
		// be exactly 0,0 to 30,40.
		s = ExpressionUtils.getExpressionString_assign(drawable.class, RuntimeEnvironment.getApplication(), "f001",
				"f0[0-9]{2}", 30, 40);
		assertEquals(new Rect(0, 0, 30, 40), s.getSpans(0, 4, ImageSpan.class)[0].getDrawable().getBounds());
	}

	@Test
	public void accountPhoneEmailAndPasswordChecks() {
		// 商户名：数字或#开头，共5-12位；个人名：字母开头
		assertTrue(StrUtil.isNumStart("1abcd") && StrUtil.isNumStart("#ab12"));
		// 1abc has 4 characters and 1abcdefghijkl has 13, just outside the 5 to 12 range; abcde
		// fails the first-character rule.
		assertFalse(StrUtil.isNumStart("abcde") || StrUtil.isNumStart("1abc") || StrUtil.isNumStart("1abcdefghijkl"));
		assertTrue(StrUtil.isCharStart("abc12"));
		assertFalse(StrUtil.isCharStart("1abcd"));
		assertTrue(StrUtil.isPasswordLimit("123456"));
		// The lengths are 5 and 21 digits, so 6 must be accepted and the values on each side of
		// the range rejected.
		assertFalse(StrUtil.isPasswordLimit("12345") || StrUtil.isPasswordLimit("123456789012345678901"));
		// A +86 country prefix and spaces between the digit groups are both accepted.
		assertTrue(StrUtil.isMobileNO("+86 138 0000 0000") && StrUtil.isMobileNO("17012345678"));
		// A number starting with 12 is rejected, and so is one that is only 10 digits long.
		assertFalse(StrUtil.isMobileNO("12800000000") || StrUtil.isMobileNO("1380000000"));
		assertTrue(StrUtil.isEmail("a.b@mail.example"));
		assertFalse(StrUtil.isEmail("a@b") || StrUtil.isEmail("13800000000"));
		// isMobileVerify returns the six-digit code taken out of an SMS text, not a boolean.
		assertEquals("123456", StrUtil.isMobileVerify("您的验证码是123456，请勿泄露"));
	}

	@Test
	public void timestampsShowAsDatesOnlyWhenValid() {
		// Both "0" and 1406822400000 must give an empty string rather than a date, while
		// 1422360000000 is formatted as year-month-day joined by dashes.
		assertEquals("", DateUtils.TimeStamp2DateYMD("0"));
		assertEquals("", DateUtils.TimeStamp2DateYMD("1406822400000"));
		assertEquals("2015-01-27", DateUtils.TimeStamp2DateYMD("1422360000000"));
		long now = System.currentTimeMillis();
		// Text from getDate(), parsed back by dateTransToFormation, must land within 2000 ms of
		// the clock read just before. The window allows for time that passes between the two
		// reads.
		assertTrue(Math.abs(DateUtils.dateTransToFormation(DateUtils.getDate()) - now) < 2000);
		// 没有年份的聊天时间按今年
		assertEquals(DateUtils.getDate("yyyy") + "-12-17  10:05:00", DateUtils.chatHistoryTimeFormat("12-17  10:05"));
	}
}
