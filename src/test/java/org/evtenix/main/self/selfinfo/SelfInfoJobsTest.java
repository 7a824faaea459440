/*
 * Robolectric tests of the SELF tab and the personal information screens. Most edits are checked
 * again on a new SelfInfoActivity, which has to load them from the server. profile registers and
 * logs in a fresh user and waits for its data. The tests edit name, sex, phone and region; decode
 * the QR card back to the account name with ZXing; and bind, change and unbind an email through
 * bind. The first test covers the update badge, the tab's links, and deleting a cached file under
 * the user's folder in external storage.
 */
package org.evtenix.main.self.selfinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.evtenix.main.MainApplication;
import org.evtenix.main.StandIn;
import org.evtenix.main.self.SelfHelpActivity;
import org.evtenix.main.self.cashaccount.CashAccountActivity;
import org.evtenix.main.self.setting.SettingActivity;
import org.evtenix.main.share.qrcode.coder.QRCodeBean;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.galvomex.business.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** “自己”标签，清除缓存文件，使用帮助，个人信息（含手机号、地区），二维码名片，邮箱。 */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoJobsTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 登录新用户，从“自己”标签打开个人信息，等服务器上的资料显示出来。 */
	private static SelfInfoActivity profile() throws Exception {
		// Each call creates a new account, so the tests do not share profile data.
		String user = StandIn.account("123456");
		Activity self = StandIn.tab(StandIn.login(user, "123456"), "SELF");
		self.findViewById(R.id.selfinfo_ll).performClick();
		SelfInfoActivity info = StandIn.next(self, SelfInfoActivity.class);
		StandIn.await("个人信息", 10000, () -> text(info, R.id.name_text).equals(user));
		return info;
	}

	private static void toast(String expected) throws Exception {
		StandIn.await("提示 " + expected, 10000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void selfTabBadgeLinksHelpAndClearingCachedFiles() throws Exception {
		// With updateStatus set to 1 before login, the SELF tab must show the new-version marker.
		MainApplication.updateStatus = 1;
		String user = StandIn.account("123456");
		Activity self = StandIn.tab(StandIn.login(user, "123456"), "SELF");
		assertEquals(View.VISIBLE, self.findViewById(R.id.new_vision_notice).getVisibility());
		int[] rows = { R.id.selfinfo_ll, R.id.cashaccount_ll, R.id.setting_ll };
		Class<?>[] screens = { SelfInfoActivity.class, CashAccountActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			self.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());
		}
		self.findViewById(R.id.help_ll).performClick();
		assertEquals("使用帮助", text(StandIn.next(self, SelfHelpActivity.class), R.id.title));

		// A one-byte file under ys/<user>/pic in external storage serves as a cached picture. The
		// delete row must remove it and toast success.
		File cached = new File(Environment.getExternalStorageDirectory(), "ys/" + user + "/pic/a.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		self.findViewById(R.id.delete_ll).performClick();
		assertFalse(cached.exists());
		assertEquals("删除文件成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileEditsPhoneAndAreaAreSavedOnTheServer() throws Exception {
		SelfInfoActivity info = profile();
		info.findViewById(R.id.name_rl).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.formlogin_userid)).setText("小王");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("修改成功");
		info.findViewById(R.id.sex_rl).performClick();
		// Item 1 of the sex list is the one the reloaded screen must later show as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		SelfInfoUpdatePhoneNumberActivity phone = StandIn.forResult(info, R.id.phone_rl, SelfInfoUpdatePhoneNumberActivity.class);
		((EditText) phone.findViewById(R.id.phone_number_edit)).setText("1380000111");
		phone.findViewById(R.id.addfriend_btn).performClick();
		assertFalse("格式不对的手机号不返回", phone.isFinishing());
		((EditText) phone.findViewById(R.id.phone_number_edit)).setText("13800001111");
		phone.findViewById(R.id.addfriend_btn).performClick();
		StandIn.result(info, phone);

		SelfInfoUpdateAreaActivity area = StandIn.forResult(info, R.id.area_rl, SelfInfoUpdateAreaActivity.class);
		ListView list = area.findViewById(R.id.area_list);
		// Skips leading rows whose names end in 市, so the chosen row is one that opens a
		// second-level list.
		int p = 0;
		while (((RegionBean) list.getAdapter().getItem(p)).getRegion_name().endsWith("市"))
			p++;
		String province = ((RegionBean) list.getAdapter().getItem(p)).getRegion_name();
		list.performItemClick(null, p, p);
		// Waits until the list holds the chosen province's cities. This is detected by row 0 no
		// longer being the province name.
		StandIn.await("城市列表", 5000, () -> !((RegionBean) list.getAdapter().getItem(0)).getRegion_name().equals(
				province) && list.getAdapter().getCount() > 0);
		String city = ((RegionBean) list.getAdapter().getItem(0)).getRegion_name();
		list.performItemClick(null, 0, 0);
		StandIn.result(info, area);
		// The area text joins province and city with one space.
		StandIn.await("地区已保存", 10000, () -> text(info, R.id.area_text).equals(province + " " + city));

		// The values must reappear on a newly built SelfInfoActivity, not only in the first
		// screen's views.
		SelfInfoActivity again = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
		StandIn.await("服务器上的资料", 10000, () -> text(again, R.id.name_text).equals("小王")
				&& text(again, R.id.area_text).equals(province + " " + city));
		assertEquals("女", text(again, R.id.sex_text));
		assertEquals("13800001111", text(again, R.id.phone_text));
	}

	@Test
	public void qrCardCarriesTheAccountAScannerLooksUp() throws Exception {
		SelfInfoActivity info = profile();
		String user = text(info, R.id.youxinaccount_text);
		info.findViewById(R.id.qrcard_rl).performClick();
		SelfInfoQRCardActivity card = StandIn.next(info, SelfInfoQRCardActivity.class);
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_code_card_image)).getDrawable()).getBitmap();
		// Copies the bitmap's ARGB pixels row by row so ZXing can binarise and decode them.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The decoded URL splits into a key and a JSON part. The key must be s and the username
		// must equal the account shown on the profile.
		QRCodeBean bean = QRCodeBean.parseUrl(url);
		assertEquals("s", bean.getKey());
		assertEquals(user, new JSONObject(bean.getJson()).getString("username"));
	}

	@Test
	public void emailIsBoundWithItsCodeChangedAndUnbound() throws Exception {
		SelfInfoActivity info = profile();
		assertEquals("未绑定", text(info, R.id.email_text));
		SelfInfoUpdateEmailActivity mail = StandIn.forResult(info, R.id.email_rl, SelfInfoUpdateEmailActivity.class);
		EditText field = mail.findViewById(R.id.email_edit);
		mail.findViewById(R.id.bangding_email).performClick();
		// Addresses are built from nanoTime, so the first and the second one taken later differ.
		String first = System.nanoTime() + "@mail.example";
		field.setText("not-an-email");
		// A malformed address is refused locally with a toast, before any code is sent.
		mail.findViewById(R.id.check_email_btn).performClick();
		assertEquals("邮箱地址不正确,请输入常用邮箱！", ShadowToast.getTextOfLatestToast());
		bind(mail, first);
		mail.findViewById(R.id.reg_back_btn).performClick();
		StandIn.result(info, mail);
		assertEquals(first, text(info, R.id.email_text));

		SelfInfoUpdateEmailActivity change = StandIn.forResult(info, R.id.email_rl, SelfInfoUpdateEmailActivity.class);
		StandIn.await("已绑定的邮箱", 10000, () -> text(change, R.id.already_email).equals(first));
		change.findViewById(R.id.change_email).performClick();
		String second = System.nanoTime() + "@mail.example";
		bind(change, second);
		change.findViewById(R.id.remove_email).performClick();
		// Unbinding asks for confirmation in a custom dialog, and its OK button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
		StandIn.await("解绑", 10000, () -> change.findViewById(R.id.no_bangding).getVisibility() == View.VISIBLE);
		change.findViewById(R.id.reg_back_btn).performClick();
		StandIn.result(info, change);
		assertEquals("未绑定", text(info, R.id.email_text));
		// A reloaded screen must also read 未绑定, showing that the unbinding reached the server.
		SelfInfoActivity again = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
		StandIn.await("服务器上已解绑", 10000, () -> text(again, R.id.email_text).equals("未绑定"));
	}

	/** 输入邮箱、发验证码、先输短码被拒，再输服务器“寄出”的码，绑定成功。 */
	private static void bind(SelfInfoUpdateEmailActivity mail, String address) throws Exception {
		// The same field takes the address first and then the code.
		EditText field = mail.findViewById(R.id.email_edit);
		field.setText(address);
		mail.findViewById(R.id.check_email_btn).performClick();
		toast("发送验证码成功，请到邮箱查阅");
		// A five-digit code is refused before the real one, taken from StandIn.code for this
		// address, is entered.
		field.setText("12345");
		mail.findViewById(R.id.email_authcode_btn).performClick();
		assertEquals("请输入正确的验证码！", ShadowToast.getTextOfLatestToast());
		field.setText(StandIn.code(address));
		mail.findViewById(R.id.email_authcode_btn).performClick();
		toast("验证成功");
		// After verification the screen shows the bound address.
		assertEquals(address, text(mail, R.id.already_email));
	}
}
