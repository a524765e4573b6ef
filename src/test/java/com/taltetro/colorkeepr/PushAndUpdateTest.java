/*
 * Tests push handling, the update check and the cached main counts. push broadcasts an event built
 * by PushManager.event and idles the main looper, so the receiver runs before the assertions. The
 * update tests drive UpdateAPPService directly with the intent MainActivity starts.
 */
package com.taltetro.colorkeepr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.service.UpdateAPPService;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push messages through the push stand-in, the app update and the main screen's cached counts. */
public class PushAndUpdateTest extends ServerTestBase {

	private JsonObject user() {
		// The stub's record of agent 1001, read fresh on each call.
		return record("users", "1001");
	}

	private void push(String event, String message) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(PushManager.event(app, event).putExtra("message", message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindSendsTheIdsAndAccountMessagesLogOut() throws Exception {
		login("1001");
		final MainActivity main = start(MainActivity.class, null);
		// Main binds push on start and sends the ids to the server, which records a channelid and
		// a 32-character userid.
		waitFor(() -> user().has("channelid"));
		assertEquals(32, user().get("userid").getAsString().length());

		// An ordinary message keeps the agent logged in and shows no alert.
		push(PushManager.EVENT_MESSAGE, "hello");
		assertEquals("1001", SharedPreferenceUtil.query(SharedPreferenceUtil.getSharedPreferences("user", main), "uid"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		// The message 6002 logs the agent out: the uid is cleared and a dialog leads to the login
		// screen.
		push(PushManager.EVENT_MESSAGE, "6002");
		assertNull(SharedPreferenceUtil.query(SharedPreferenceUtil.getSharedPreferences("user", main), "uid"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		confirm();
		assertEquals(LoginActivity.class.getName(), nextStarted(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void notificationsRefreshMainOnTopElseLaterAndClickOpensWelcome() throws Exception {
		login("1001");
		final MainActivity main = start(MainActivity.class, null);
		final View view = main.getWindow().getDecorView();
		waitFor(() -> text(view, R.id.order_count).equals("2"));
		// Removing an order on the server shows whether an arrival really reloads the count.
		server.state().getAsJsonArray("orders").remove(0);
		push(PushManager.EVENT_ARRIVED, null);
		waitFor(() -> text(view, R.id.order_count).equals("1"));
		// With Main on top, the count refreshes at once and the refresh flag stays unset.
		assertFalse(BaseActivity.refresh);

		start(ProtocolActivity.class, null);
		// With another screen on top, only BaseActivity.refresh is set, for a later refresh.
		push(PushManager.EVENT_ARRIVED, null);
		assertTrue(BaseActivity.refresh);

		push(PushManager.EVENT_CLICKED, null);
		// A clicked notification opens the app from WelcomeActivity.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void mainShowsCachedCountsFirstAndThenThatTheServerIsLost() throws Exception {
		login("1001");
		final MainActivity first = start(MainActivity.class, null);
		waitFor(() -> text(first.getWindow().getDecorView(), R.id.work_count).equals("2"));
		server.stop();
		// With the server gone, a second Main still shows the cached count and then reports the
		// network error.
		final MainActivity second = start(MainActivity.class, null);
		waitFor(() -> text(second.getWindow().getDecorView(), R.id.work_count).equals("2"));
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndOpened() throws Exception {
		// Raising the server's version to 2 makes Main offer an update.
		server.state().getAsJsonObject("app").addProperty("version", 2);
		login("1001");
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		confirm();
		Intent intent = shadowOf(main).getNextStartedService();
		assertEquals("http://api.service.example/apk/colorkeepr.apk", intent.getStringExtra("path"));

		final UpdateAPPService service = Robolectric.buildService(UpdateAPPService.class, intent).create().startCommand(0, 1).get();
		// The service stops itself once the download ends, then asks to install the saved file.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(CommUtil.getSDBaseDir(), "colorkeepr.apk");
		assertEquals(install.getData().getPath(), apk.getAbsolutePath());
		byte[] served = new byte[64 * 1024];
		// The expected file is 64 KiB from Random seeded with 1, byte for byte what the stub
		// serves.
		new java.util.Random(1).nextBytes(served);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameVersionOffersNothingAndAFailedDownloadStops() throws Exception {
		login("1001");
		start(MainActivity.class, null);
		// Waits until binding is done and no executor task is running, so an update reply would
		// already have arrived.
		waitFor(() -> user().has("channelid") && ((ThreadPoolExecutor) ExecutorUtil.getInstance()).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		Intent intent = new Intent().putExtra("path", "http://api.service.example/apk/missing.apk");
		// A missing file makes the service show a failure toast, stop, and start no installer.
		final UpdateAPPService service = Robolectric.buildService(UpdateAPPService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(service).getNextStartedActivity());
	}
}
