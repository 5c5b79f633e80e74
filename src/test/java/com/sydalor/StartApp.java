package com.sydalor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sydalor.activity.LoginActivity;
import com.sydalor.activity.SplashActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches SplashActivity under Robolectric against the stub server on a free loopback
 * port and prints the texts of the screen it reaches. With -Dusr=... -Dpwd=... it also logs in on
 * the login screen, then starts the app again with that login saved. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		StubServer server = StubServer.start();
		try {
			// reach follows every screen the app opens in turn and prints the last one.
			Activity screen = reach(Host.launch(SplashActivity.class, new Intent()));
			String usr = System.getProperty("usr");
			// Logs in only from the login screen, and only when -Dusr is given.
			if (screen instanceof LoginActivity && usr != null) {
				((EditText) screen.findViewById(R.id.editText_userName_login)).setText(usr);
				((EditText) screen.findViewById(R.id.editText_passWord_login)).setText(System.getProperty("pwd", ""));
				screen.findViewById(R.id.button_login).performClick();
				// Follows wherever the login leads from the login screen.
				reach(screen);
				System.out.println("== second start, login saved ==");
				// A fresh splash screen now finds the login saved by the first pass.
				reach(Host.launch(SplashActivity.class, new Intent()));
			}
		} finally {
			// Stops the server even when a step fails.
			server.stop();
		}
	}

	/** Follows the screens that the app opens from the given one and prints the last. */
	private static Activity reach(Activity screen) {
		Activity next;
		while ((next = Host.follow()) != null) {
			screen = next;
		}
		// Lets late loads fill the screen before its texts are printed.
		Host.settle(500);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(Host.texts(screen));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
			// Reset so each toast is printed only once.
			ShadowToast.reset();
		}
		return screen;
	}
}
