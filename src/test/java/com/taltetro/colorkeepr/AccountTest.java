/*
 * Drives the account screens under Robolectric against the stub server. logIn fills in and submits
 * the login form, and each test checks the screens started, the toasts, the dialogs and the saved
 * uid. waitFor lets the background requests finish and the main looper deliver their results.
 */
package com.taltetro.colorkeepr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.taltetro.colorkeepr.utils.TimerUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, log in, register, reset the password and the main screen, against the stub server. */
public class AccountTest extends ServerTestBase {

	/**
	 * Returns straight after the click; callers wait for the outcome themselves.
	 */
	private LoginActivity logIn(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.phone_num, mobile);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return login;
	}

	@Test
	public void launchOpensLoginWithoutSavedUserAndMainWithOne() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// Nothing is started until the main looper clock moves past the welcome delay.
		assertNull(nextStarted(welcome));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome));
		assertTrue(welcome.isFinishing());

		// With a uid saved, the same launch goes to MainActivity instead.
		login("1001");
		welcome = start(WelcomeActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), nextStarted(welcome));
	}

	@Test
	public void loginSavesUidAndOpensMain() throws Exception {
		final LoginActivity login = logIn("13800000001", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted(login));
		// The uid the stub returns for this account is saved under "uid" in the "user"
		// preferences.
		assertEquals("1001", SharedPreferenceUtil.query(SharedPreferenceUtil.getSharedPreferences("user", login), "uid"));
	}

	@Test
	public void loginRefusesWrongPasswordAndALostServerWithAMessageAndEmptyFieldsBeforeAnyRequest() throws Exception {
		// An empty password is refused on the device, so no wait dialog appears.
		LoginActivity login = logIn("13800000001", "");
		assertEquals("手机号和密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.waitDialog.isShowing());

		final LoginActivity wrong = logIn("13800000001", "654321");
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());

		// With the server stopped, the request fails and the screen reports a network error and
		// hides its wait dialog.
		server.stop();
		final LoginActivity offline = logIn("13800000001", "123456");
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(offline.waitDialog.isShowing());
	}

	@Test
	public void registerWithCodeAfterRefusingMismatchAndWrongCode() throws Exception {
		final RegisterActivity register = start(RegisterActivity.class, null);
		type(register, R.id.register_phone, "13912345678");
		click(register, R.id.get_check_code);
		// The code button is disabled at once and later shows the countdown text.
		assertFalse(register.findViewById(R.id.get_check_code).isEnabled());
		waitFor(() -> server.code("13912345678") != null && text(register.getWindow().getDecorView(), R.id.get_check_code).startsWith("剩余"));

		type(register, R.id.register_psd, "abc123");
		type(register, R.id.register_psd_more, "abc124");
		type(register, R.id.check_code, server.code("13912345678"));
		click(register, R.id.register_btn);
		// The mismatch is reported even though the code is correct.
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_psd_more, "abc123");
		// Picks whichever of 000000 and 111111 differs from the server's code, so the code entered
		// is always wrong.
		type(register, R.id.check_code, server.code("13912345678").equals("000000") ? "111111" : "000000");
		click(register, R.id.register_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());

		type(register, R.id.check_code, server.code("13912345678"));
		click(register, R.id.register_btn);
		waitFor(() -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The newly registered account can log in.
		final LoginActivity login = logIn("13912345678", "abc123");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		final ResetActivity reset = start(ResetActivity.class, null);
		type(reset, R.id.register_phone, "13800000002");
		click(reset, R.id.get_check_code);
		waitFor(() -> server.code("13800000002") != null);
		type(reset, R.id.check_code, server.code("13800000002"));
		type(reset, R.id.register_psd, "654321");
		type(reset, R.id.register_psd_more, "654321");
		click(reset, R.id.resetpw_btn);
		waitFor(() -> reset.isFinishing());

		// After the reset the old password is refused and only the new one logs in.
		final LoginActivity old = logIn("13800000002", "123456");
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		final LoginActivity fresh = logIn("13800000002", "654321");
		waitFor(() -> fresh.isFinishing());
	}

	@Test
	public void resetCountdownRunsOutAndAWrongCodeOrALostServerShowsAMessage() throws Exception {
		final ResetActivity reset = start(ResetActivity.class, null);
		type(reset, R.id.register_phone, "13800000002");
		// Shortens the countdown so the button is re-enabled and relabelled within the wait.
		TimerUtil.time = 3;
		click(reset, R.id.get_check_code);
		waitFor(() -> reset.findViewById(R.id.get_check_code).isEnabled());
		assertEquals("获取验证码", text(reset.getWindow().getDecorView(), R.id.get_check_code));

		type(reset, R.id.check_code, server.code("13800000002").equals("000000") ? "111111" : "000000");
		type(reset, R.id.register_psd, "654321");
		type(reset, R.id.register_psd_more, "654321");
		click(reset, R.id.resetpw_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());

		// Pressing again with the server stopped must show the network error and close the dialog.
		server.stop();
		click(reset, R.id.resetpw_btn);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mainShowsCountsAndOpensEachScreen() throws Exception {
		login("1001");
		final MainActivity main = start(MainActivity.class, null);
		assertEquals("main", main.getTitle());
		// Waits until both counts loaded from the stub read 2.
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.order_count).equals("2")
				&& text(main.getWindow().getDecorView(), R.id.work_count).equals("2"));
		int[] buttons = { R.id.user, R.id.distribute_pool, R.id.left_work, R.id.complaint_deal, R.id.hero_list, R.id.complete_work };
		Class<?>[] screens = { UserActivity.class, DistributeActivity.class, LeftworkActivity.class, ComplaintActivity.class,
				HerolistActivity.class, CloseWorkActivity.class };
		// Each button must start its matching screen, in array order.
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(screens[i].getName(), nextStarted(main));
		}
	}
}
