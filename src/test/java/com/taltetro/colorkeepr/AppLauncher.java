package com.taltetro.colorkeepr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Opens the app from WelcomeActivity under Robolectric against the stub server and prints the
 * screen it reaches with its texts. -Duid=1001 starts with that agent logged in.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppLauncher extends ServerTestBase {

	@Test
	public void launch() throws Exception {
		// Without -Duid there is no saved user and the launch reaches the login screen.
		if (System.getProperty("uid") != null) {
			login(System.getProperty("uid"));
		}
		Activity welcome = start(WelcomeActivity.class, null);
		// Welcome starts the next screen only after a delay; one second of looper time lets it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// Robolectric does not start the recorded activity by itself, so it is built from the
		// intent Welcome sent.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// About one second of real time for background requests to finish while the looper runs
		// their callbacks.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint in brackets.
			System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
