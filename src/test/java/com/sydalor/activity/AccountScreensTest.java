/*
 * Drives the terms, password-reset and region screens through their own views against the stub
 * server that AppTest starts. It checks the toasts, the screen opened next and the account data
 * the server holds afterwards.
 */
package com.sydalor.activity;

import static com.sydalor.activity.StartLoginRegisterTest.LOGIN;
import static com.sydalor.activity.StartLoginRegisterTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;
import com.sydalor.method.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/** Jobs 3 to 5: terms screen, find password, choose a region. */
public class AccountScreensTest extends AppTest {

	@Test
	public void findPwdResetsExistingAccountOnly() {
		LoginActivity login = Host.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.button_register_findpwd).performClick();
		FindPwdActivity find = next(FindPwdActivity.class);
		int[] ids = {R.id.editText_findpwd_userName, R.id.editText_findpwd_passWord,
				R.id.editText_findpwd_passWord_Repeat, R.id.button_findpwd_submit};
		// Three submissions in turn: an unknown account, a mismatched repeat password, and then a
		// valid reset that closes the screen.
		fill(find, ids, "13812345678", "654321", "654321");
		assertToast("用户不存在");
		fill(find, ids, USR, "654321", "654322");
		assertToast("两次输入的密码不同!");
		fill(find, ids, USR, "654321", "654321");
		assertToast("密码重置成功");
		assertTrue(find.isFinishing());

		// The old password now fails and the new one reaches the main screen, which shows the
		// reset was stored on the server.
		fill(login, LOGIN, USR, PWD);
		assertToast("密码错误");
		fill(login, LOGIN, USR, "654321");
		next(MainActivity.class);
	}

	@Test
	public void termsLinkShowsTerms() {
		Host.launch(RegisterActivity.class, new Intent()).findViewById(R.id.textView_register_clause).performClick();
		LicenseActivity terms = next(LicenseActivity.class);
		assertTrue(Host.texts(terms).contains(terms.getString(R.string.license_text)));
	}

	@Test
	public void regionAskedOnCode205AndChangedFromSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// With the stub requiring a region for customer 1, the splash screen opens CityActivity
		// before MainActivity.
		server.setNeedCity("1", true);
		UserInfo.saveLoginInfo(app, USR, PWD);
		Host.launch(SplashActivity.class, new Intent());
		CityActivity city = next(CityActivity.class);
		pick(city, 0);
		MainActivity main = next(MainActivity.class);
		assertTrue(UserInfo.hasCityValue(app));
		// In the stub data, row 0 saves city id 1001 and row 1 saves 1002.
		assertEquals("1001", server.account(USR).get("cityId"));

		// Opened with the setting extra, the screen saves the new region and closes without
		// starting another screen, which the null next intent confirms.
		CityActivity setting = Host.launch(CityActivity.class, new Intent(main, CityActivity.class).putExtra("setting", 1));
		pick(setting, 1);
		await(setting::isFinishing);
		assertEquals("1002", server.account(USR).get("cityId"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static void pick(CityActivity city, int row) {
		ListView list = city.findViewById(R.id.listView_city);
		// The list fills in asynchronously, so the test waits for the adapter before checking that
		// the first rows are 北京 and 上海.
		await(() -> list.getAdapter() != null);
		assertTrue(Host.texts(city).contains("北京\n上海\n"));
		// The row is passed as both position and id, with no view.
		list.performItemClick(null, row, row);
	}
}
