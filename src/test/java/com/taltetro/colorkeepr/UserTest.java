/*
 * Drives the user centre, profile, bank card and withdrawal screens under Robolectric against the
 * server object that ServerTestBase provides, and every test here logs in as user 1001 first. The
 * helpers read view text, answer the photo pick and crop requests that a screen starts for a
 * result, and step through the province, city and district list screens that pick an area. Each
 * test starts activities and waits with waitFor for their asynchronous loads. It then checks both
 * the screens and the server's stored records, read through user() or server.state(), so an
 * assertion on stored data always comes after a wait that shows the request has finished.
 */
package com.taltetro.colorkeepr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre, the verification profile with area picking, the bank card and the withdrawal. */
public class UserTest extends ServerTestBase {

	/**
	 * Calls record on each use, so a waitFor condition such as user().has("icon") looks the record
	 * up again every time it is checked.
	 */
	private JsonObject user() {
		return record("users", "1001");
	}

	/**
	 * Looks the id up from the window's decor view, so any view in the activity's layout can be
	 * read by its id.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Picks the photo from the select dialog's button and answers the camera or album and the crop. */
	private static void pickPhoto(Activity activity, int button, Intent picked) {
		// Clicks the camera or album button in the latest dialog, which the caller's earlier click
		// on the photo control is expected to have opened.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// Taking the pick request off the queue with getNext leaves the crop request as the next
		// one to read.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// Only the album path has its data URI checked; nothing inside the camera intent is
		// checked.
		if (button == R.id.album) {
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		}
		// The picked data is null for the camera path in the ID card test, and RESULT_OK alone
		// must still lead the screen on to start the crop step.
		shadow.receiveResult(pick, Activity.RESULT_OK, picked);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 30 by 20 bitmap in the data extra; the tests then wait for the
		// server record to gain an icon or a realphoto field.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
	}

	/** Follows the next started area screen and picks the first area in its list. */
	private Intent pickArea(Activity from, int listId) throws Exception {
		// The area screen is the next activity the caller started without asking for a result;
		// getNext removes it from the queue.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Builds the screen named in that intent and passes the intent itself, so its extras reach
		// the new screen.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		final ListView list = (ListView) screen.findViewById(listId);
		// The list fills after setup, so the wait ensures there is at least one row before the
		// click.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Picks position 0 with a null view and id 0, so the screen's item listener has to work
		// from the position alone.
		list.performItemClick(null, 0, 0);
		// Returns null when the pick started no further screen; otherwise it returns the intent
		// that the caller follows or hands back to the starting screen.
		return shadowOf(screen).peekNextStartedActivity() == null ? null : shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void userCentreShowsInfoUploadsHeadAndLogsOut() throws Exception {
		login("1001");
		final UserActivity centre = start(UserActivity.class, null);
		// The enabled withdraw button serves as the signal that the user info has arrived and the
		// text fields below are filled.
		waitFor(() -> centre.findViewById(R.id.user_withdraw).isEnabled());
		assertEquals("张伟", text(centre, R.id.user_name));
		assertEquals("13800000001", text(centre, R.id.user_phone));
		assertEquals("12", text(centre, R.id.all_orders));
		assertEquals("800.5", text(centre, R.id.user_balance));
		assertEquals("个人资料(已通过)", text(centre, R.id.user_info));

		// Before any upload, the head shows the bundled small head drawable; later checks tell an
		// uploaded head apart because it was not created from that resource.
		assertEquals(R.drawable.head_small, shadowOf(((ImageView) centre.findViewById(R.id.upload_head)).getDrawable()).getCreatedFromResId());
		click(centre, R.id.upload_head);
		pickPhoto(centre, R.id.album, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Waits for both the icon on the server record and the hidden progress bar, so the upload
		// has finished on the server side and on the screen.
		waitFor(() -> user().has("icon") && centre.findViewById(R.id.progressbar).getVisibility() == View.GONE);

		// a later visit shows the head from the server; with the server gone, the cached copy
		final UserActivity again = start(UserActivity.class, null);
		waitFor(() -> shadowOf(((ImageView) again.findViewById(R.id.upload_head)).getDrawable()).getCreatedFromResId() != R.drawable.head_small);
		// With the server stopped, the third visit's request fails and shows the network error
		// toast.
		server.stop();
		final UserActivity third = start(UserActivity.class, null);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// The name can only come from the copy saved by an earlier load, because this visit's
		// request failed.
		assertEquals("张伟", text(third, R.id.user_name));

		click(third, R.id.user_loginout);
		confirm();
		// Confirming the logout removes the stored uid from the user preferences, so the query
		// returns null.
		assertNull(SharedPreferenceUtil.query(SharedPreferenceUtil.getSharedPreferences("user", third), "uid"));
		// All three centre instances finish, not only the one whose button was clicked, and the
		// login screen is the next one started.
		assertTrue(centre.isFinishing() && again.isFinishing() && third.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(third));
	}

	@Test
	public void profilePicksAreaChecksFieldsInOrderAndGoesUnderReview() throws Exception {
		login("1001");
		// Built through a controller so that controller.newIntent can later deliver the area
		// result to this same instance.
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		final UserInfoActivity info = controller.get();
		// The form is filled from the server asynchronously, and the name appearing marks that
		// load as done.
		waitFor(() -> text(info, R.id.info_name).equals("张伟"));

		click(info, R.id.info_city);
		// Picking the first province returns the intent that starts the city screen.
		Intent city = pickArea(info, R.id.province_listview);
		// pickAreaHost opens the city screen and picks its first city; pickArea then follows the
		// district screen that this started, and returns what the district pick starts, which
		// leads back to the profile.
		Intent back = pickArea(pickAreaHost(city), R.id.district_listview);
		// The district screen returns by starting the profile screen again, so its result arrives
		// as a new intent, not as an activity result.
		controller.newIntent(back);
		assertEquals("北京市 北京市 朝阳区", text(info, R.id.info_city));
		// The field shows the three names separated by spaces and keeps the comma-separated
		// province, city and district codes as its tag; the last code, 110105, is the one that is
		// later stored as districtcode.
		assertEquals("11,1101,110105", info.findViewById(R.id.info_city).getTag());

		// Each submit below fixes one more field, so the toasts reveal the order in which the form
		// checks its rules: name, ID card, email, intended area, and then the agreement box.
		type(info, R.id.info_name, "");
		click(info, R.id.submit_verify);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(info, R.id.info_name, "张伟");
		// These 18 digits fail the check digit; the same number ending in X passes, as UtilsTest
		// also shows.
		type(info, R.id.info_card, "110105194912310021");
		click(info, R.id.submit_verify);
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		type(info, R.id.info_card, "11010519491231002X");
		// An email with no dot after the domain is refused.
		type(info, R.id.info_email, "zhangwei@example");
		click(info, R.id.submit_verify);
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		type(info, R.id.info_email, "zhangwei@example.com");
		click(info, R.id.submit_verify);
		assertEquals("意向小区不能为空", ShadowToast.getTextOfLatestToast());
		type(info, R.id.info_region, "望京");
		click(info, R.id.submit_verify);
		assertEquals("使用本软件需同意服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) info.findViewById(R.id.info_protocol)).setChecked(true);
		click(info, R.id.submit_verify);
		// Once every rule passes, the form is sent and the screen finishes; the toast and the
		// stored fields are checked only after that.
		waitFor(() -> info.isFinishing());
		assertEquals("提交审核中", ShadowToast.getTextOfLatestToast());
		assertEquals(110105, user().get("districtcode").getAsInt());
		assertEquals("11010519491231002X", user().get("idcard").getAsString());

		final UserActivity centre = start(UserActivity.class, null);
		// A fresh centre visit shows the under-review state that the server now holds.
		waitFor(() -> text(centre, R.id.user_info).equals("个人资料(审核中)"));
	}

	@Test
	public void profileCachedWithoutAUserWaitsForTheServer() throws Exception {
		login("1001");
		// Sets up a reply whose total is 1 but whose data array is empty, URL-encoded and then
		// DES-encrypted under SECRET_KEY.
		answer(Algorithm.DesEncrypt(URLEncoder.encode("{\"total\":1,\"msg\":\"资料为空\",\"data\":[]}", "UTF-8"), "SECRET_KEY"));
		start(UserInfoActivity.class, null);
		// Each visit adds exactly one toast; counting toasts avoids depending on the text of the
		// first one.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		UserInfoActivity again = start(UserInfoActivity.class, null);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("资料为空", ShadowToast.getTextOfLatestToast());
		// The latest toast is the reply's message, and with no user in the data the name field
		// stays empty.
		assertEquals("", text(again, R.id.info_name));
	}

	/** The city screen that the province screen started. */
	private Activity pickAreaHost(Intent city) throws Exception {
		// Built from the intent that the province pick started, so the city screen receives the
		// province chosen there.
		CityActivity screen = Robolectric.buildActivity(CityActivity.class, city).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.city_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Picks the first city; the caller reads whatever this starts next, which is the district
		// screen for the profile and the card screen for the bank card.
		list.performItemClick(null, 0, 0);
		return screen;
	}

	@Test
	public void idCardPhotoIsUploadedAndProtocolShown() throws Exception {
		login("1001");
		UserInfoActivity info = start(UserInfoActivity.class, null);
		click(info, R.id.photo_upload);
		// Camera path: the pick result carries no intent at all, and only the crop result supplies
		// the bitmap.
		pickPhoto(info, R.id.camera, null);
		waitFor(() -> user().has("realphoto"));
		// The stored value begins with upload/, then the user id and an underscore.
		assertTrue(user().get("realphoto").getAsString().startsWith("upload/1001_"));

		click(info, R.id.protocol_detail);
		// The protocol screen is started with the intent that the click produced.
		ProtocolActivity protocol = start(ProtocolActivity.class, shadowOf(info).getNextStartedActivity());
		String shown = text(protocol, R.id.protocol);
		assertTrue(shown.contains("平台服务协议"));
		// The agreement shows its title as rendered text, and no raw div tag remains in it.
		assertFalse(shown.contains("<div>"));
	}

	@Test
	public void bankCardPicksCityRefusesEmptyFieldsAndBinds() throws Exception {
		login("1001");
		ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class).setup();
		final CardActivity card = controller.get();
		// The hidden progress bar marks the end of the card screen's first load.
		waitFor(() -> card.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		// Binding with every field empty is refused with a toast.
		click(card, R.id.card_bind);
		assertEquals("请填写完整的银行卡信息", ShadowToast.getTextOfLatestToast());

		click(card, R.id.bank_city);
		Intent city = pickArea(card, R.id.province_listview);
		// Unlike the profile, the card flow has no district step: the city screen starts the card
		// screen directly.
		Intent back = shadowOf(pickAreaHost(city)).getNextStartedActivity();
		assertEquals(CardActivity.class.getName(), back.getComponent().getClassName());
		controller.newIntent(back);
		// Delivered through newIntent, the pick fills the city field with the province and city
		// names only.
		assertEquals("北京市 北京市", text(card, R.id.bank_city));

		type(card, R.id.card_name, "张伟");
		type(card, R.id.card_no, "6222020200112233445");
		type(card, R.id.card_address, "工商银行望京支行");
		click(card, R.id.card_bind);
		waitFor(() -> card.isFinishing());
		// The first entry of the server's cards list is expected to be the card that was just
		// bound.
		JsonObject bound = server.state().getAsJsonArray("cards").get(0).getAsJsonObject();
		assertEquals("6222020200112233445", bound.get("card").getAsString());
		assertEquals("北京市 北京市", bound.get("bankcity").getAsString());
	}

	@Test
	public void withdrawalWithoutCardOffersToBindOne() throws Exception {
		login("1001");
		// Started directly with the mobile and balance extras; no card has been added for this
		// user, so the screen offers a dialog.
		final WithdrawActivity withdraw = start(WithdrawActivity.class, new Intent().putExtra("mobile", "13800000001").putExtra("balance", 800.5));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		confirm();
		// Accepting the dialog starts the card screen and finishes the withdrawal screen.
		assertEquals(CardActivity.class.getName(), nextStarted(withdraw));
		assertTrue(withdraw.isFinishing());
	}

	@Test
	public void withdrawalChecksBalanceAndCodeAndLowersTheBalance() throws Exception {
		login("1001");
		// Adds a bound card for user 1001 straight to the server's state, so the withdrawal screen
		// finds a card and does not offer to bind one.
		JsonObject bound = new JsonObject();
		bound.addProperty("uid", "1001");
		bound.addProperty("cardname", "张伟");
		bound.addProperty("card", "6222020200112233445");
		bound.addProperty("bankname", "工商银行");
		bound.addProperty("bankcity", "北京市 北京市");
		server.state().getAsJsonArray("cards").add(bound);
		final UserActivity centre = start(UserActivity.class, null);
		waitFor(() -> centre.findViewById(R.id.user_withdraw).isEnabled());
		click(centre, R.id.user_withdraw);
		// The centre starts the withdrawal screen for a result; the record is kept so the result
		// can be handed back at the end.
		ShadowActivity.IntentForResult forResult = shadowOf(centre).getNextStartedActivityForResult();
		final WithdrawActivity withdraw = start(WithdrawActivity.class, forResult.intent);
		// Only the last four of the card's 19 digits show; the first 15 become asterisks.
		waitFor(() -> text(withdraw, R.id.withdraw_no).equals("***************3445"));
		assertEquals("800.5", text(withdraw, R.id.withdraw_balance));

		EditText sum = (EditText) withdraw.findViewById(R.id.withdraw_sum);
		// Appends 900.125 one character at a time, as typing would; the field keeps at most two
		// decimal places, so the final 5 is dropped and 900.12 remains.
		for (String key : "900.125".split("")) {
			sum.getText().append(key);
		}
		assertEquals("900.12", sum.getText().toString());
		// 900.12 is more than the 800.5 balance, so the withdrawal is refused.
		click(withdraw, R.id.withdraw_btn);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// A lone dot is not an amount, and the toast repeats the sum field's hint text.
		sum.setText(".");
		click(withdraw, R.id.withdraw_btn);
		assertEquals(withdraw.getString(R.string.withdraw_sum_hint), ShadowToast.getTextOfLatestToast());

		sum.setText("300.5");
		click(withdraw, R.id.get_check_code);
		// server.code gives the code that the server issued to this mobile number.
		waitFor(() -> server.code("13800000001") != null);
		String code = server.code("13800000001");
		// Types a code that always differs from the issued one: 111111 if the issued code is
		// 000000, otherwise 000000.
		type(withdraw, R.id.check_code, code.equals("000000") ? "111111" : "000000");
		click(withdraw, R.id.withdraw_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code leaves the balance at 800.5.
		assertEquals(800.5, user().get("balance").getAsDouble(), 0.001);
		// A reply in the wrong format makes the next submit fail with a network error toast, and
		// the progress dialog closes again.
		answer("garbage");
		click(withdraw, R.id.withdraw_btn);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		back();

		type(withdraw, R.id.check_code, code);
		click(withdraw, R.id.withdraw_btn);
		waitFor(() -> withdraw.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
		// With the issued code the withdrawal succeeds: the screen finishes with RESULT_OK, and
		// the balance drops by 300.5, from 800.5 to 500.0.
		assertEquals(500.0, user().get("balance").getAsDouble(), 0.001);

		shadowOf(centre).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		// Handing RESULT_OK back makes the centre show the new balance.
		waitFor(() -> text(centre, R.id.user_balance).equals("500.0"));
	}
}
