package com.taltetro.colorkeepr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.taltetro.colorkeepr.net.DataLoader;
import com.taltetro.colorkeepr.net.ImageLoader;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.taltetro.colorkeepr.utils.TimerUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/**
 * Runs each test against a fresh stub server in this JVM, reached through the proxy settings, and
 * resets the app's static singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected ApiServer server;
	private HttpServer other;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = ApiServer.start(0);
		// The app's HttpURLConnection requests go through this proxy, so its absolute URLs reach
		// the local server whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Clears the non-primitive static fields so that cached singletons do not carry over
		// between tests; primitive fields keep their values.
		for (Class<?> c : new Class<?>[] { SharedPreferenceUtil.class, DataLoader.class, ImageLoader.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// BaseActivity's static state is reset by hand.
		BaseActivity.activitys.clear();
		BaseActivity.refresh = false;
	}

	@After
	public void stopServer() {
		// Stops the timer so that its task does not tick into the next test.
		TimerUtil.stopTimer();
		server.stop();
		// This server exists only if the test called answer().
		if (other != null) {
			other.stop(0);
		}
	}

	/** Points the app at a server that answers every request with this body, until back() points it at the stub again. */
	protected void answer(String body) throws Exception {
		// Answers every path with status 200 and the given body.
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		other.start();
		// Only the port changes; the proxy host stays 127.0.0.1.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
	}

	protected void back() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** The server's record of that list with that id (uid for users). */
	protected JsonObject record(String list, String id) {
		for (JsonElement e : server.state().getAsJsonArray(list)) {
			// Users are matched by uid, other lists by id; null when nothing matches.
			if (e.getAsJsonObject().get(list.equals("users") ? "uid" : "id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Saves a logged-in agent, as LoginActivity does. */
	protected void login(String uid) {
		SharedPreferenceUtil.save(SharedPreferenceUtil.getSharedPreferences("user", RuntimeEnvironment.getApplication()), "uid", uid);
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while the requests go on in their threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 10 ms each, about 10 seconds before failing.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in time");
	}

	/** Presses the positive button of the dialog on top. */
	protected static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the looper so the click's effects land before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The class name of the next activity this one started, or null. */
	protected static String nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null as well for intents that name no component.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}
}
