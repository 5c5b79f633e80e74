package com.sydalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.sydalor.activity.MainActivity;
import com.sydalor.activity.SplashActivity;
import com.sydalor.method.UserInfo;
import com.sydalor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh stub server for each test, and the steps a user takes to get
 * somewhere, through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The stub data's account in category 1. */
	protected static final String USR = "13800000000", PWD = "123456";
	protected StubServer server;

	@Before
	public void startServer() {
		// Each test gets a new server, so stub state such as changed passwords does not carry
		// over.
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app with the stub account's login saved and returns the main screen it reaches. */
	protected MainActivity loginToMain() {
		// Saved before the launch, so the splash screen goes straight to the logged-in path.
		UserInfo.saveLoginInfo(RuntimeEnvironment.getApplication(), USR, PWD);
		Host.launch(SplashActivity.class, new Intent());
		return next(MainActivity.class);
	}

	/** Waits for the app to open a screen of the given class and starts it. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = Host.nextStarted();
		assertNotNull("no screen opened, expected " + cls.getSimpleName(), intent);
		// Compares class names, because the intent carries only the component.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Host.launch(cls, intent);
	}

	/** Runs the main looper until the app shows the expected toast, for at most 10 s. */
	protected static void assertToast(String expected) {
		// The wait returns quietly on timeout. The assert then reports the actual toast.
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		// Returns quietly on timeout. Callers assert afterwards.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.settle(50);
		}
	}
}
