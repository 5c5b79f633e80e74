/*
 * Robolectric tests for the start, login and registration screens. Input goes through fill, which
 * types into the listed EditTexts and then clicks the id after the last one. LOGIN and REG
 * therefore end with their submit button. The tests check the toasts for refused input or server
 * answers, and the screen that opens next. A separate loopback HTTP server supplies a fixed,
 * different login answer for one case.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.UserInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Jobs 1 to 3: start, log in, register. */
public class StartLoginRegisterTest extends AppTest {
	/**
	 * Field ids in typing order, with the submit button last, as fill requires.
	 */
	static final int[] LOGIN = {R.id.editText_userName_login, R.id.editText_passWord_login, R.id.button_login};
	static final int[] REG = {R.id.editText_userName, R.id.editText_UserMain_passWord_news,
			R.id.editText_UserMain_passWord_Repeat, R.id.button_register};

	@Test
	public void startWithoutLoginShowsLoginAndWithSavedLoginGoesToMain() {
		// Without a saved login, the start screen leads to login.
		Host.launch(SplashActivity.class, new Intent());
		next(LoginActivity.class);

		MainActivity main = loginToMain();
		assertEquals("1/3. 财经法规与会计职业道德",
				((TextView) main.findViewById(R.id.textView_homepage_title)).getText().toString());
	}

	@Test
	public void loginChecksFieldsAndShowsServerRefusals() {
		LoginActivity login = Host.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.button_login).performClick();
		assertToast("请输入账号");

		// fill clicks login after typing, so each call is a full attempt.
		fill(login, LOGIN, USR, "wrong1");
		assertToast("密码错误");

		fill(login, LOGIN, USR, PWD);
		next(MainActivity.class);
	}

	@Test
	public void loginWithServerDownShowsNetworkError() {
		// Stopping the fake server before login makes the request fail, which gives the
		// network-error toast.
		server.stop();
		fill(Host.launch(LoginActivity.class, new Intent()), LOGIN, USR, PWD);
		assertToast("网络异常");
	}

	@Test
	public void otherLoginAnswerLeadsFromStartToLoginAndClosesItsDialog() throws IOException {
		// A throwaway server on a loopback port picked by the system answers every path with the
		// same fixed JSON body. The sydalor.server property points the app at it.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] b = "{\"c\":204,\"m\":\"账号已停用\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		other.start();
		System.setProperty("sydalor.server", "http://" + other.getAddress().getAddress().getHostAddress() + ":" + other.getAddress().getPort() + "/");
		try {
			// The saved login sends Splash to LoginActivity with this server's answer. A manual
			// login there must still close its loading dialog when the same answer returns.
			UserInfo.saveLoginInfo(RuntimeEnvironment.getApplication(), USR, PWD);
			Host.launch(SplashActivity.class, new Intent());
			fill(next(LoginActivity.class), LOGIN, USR, PWD);
			Dialog loading = ShadowDialog.getLatestDialog();
			await(() -> !loading.isShowing());
			assertFalse(loading.isShowing());
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void registerRefusesExistingUserAndLogsInNewOne() {
		Host.launch(LoginActivity.class, new Intent()).findViewById(R.id.button_freeSignup).performClick();
		RegisterActivity reg = next(RegisterActivity.class);
		// USR already exists, so registration is refused. A new 11-digit number succeeds, logs in
		// and takes the customer id the server assigned.
		fill(reg, REG, USR, "654321", "654321");
		assertToast("该用户已存在!");

		fill(reg, REG, "13812345678", "654321", "654321");
		next(MainActivity.class);
		assertEquals(server.account("13812345678").get("customerId"), SydalorApp.getCustomerId());
	}

	@Test
	public void registerChecksPasswordsAndMobile() {
		RegisterActivity reg = Host.launch(RegisterActivity.class, new Intent());
		// Password length must be 6 to 16. 5 and 17 characters are refused, a mismatched repeat is
		// refused, and 16 passes so the 10-digit mobile number fails next.
		fill(reg, REG, "13812345678", "12345", "12345");
		assertToast("密码长度为6-16位数!");
		fill(reg, REG, "13812345678", "654321", "654322");
		assertToast("两次输入的密码不同!");
		fill(reg, REG, "13812345678", "12345678901234567", "12345678901234567");
		assertToast("密码长度为6-16位数!");
		fill(reg, REG, "1381234567", "1234567890123456", "1234567890123456");
		assertToast("你输入的手机号长度不对，请输入正确的11位手机号码!");
	}

	/**
	 * Types texts into ids[0] to ids[n-1] and clicks ids[n], so ids needs one more entry than
	 * texts.
	 */
	static void fill(Activity activity, int[] ids, String... texts) {
		for (int i = 0; i < texts.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(texts[i]);
		}
		activity.findViewById(ids[texts.length]).performClick();
	}
}
