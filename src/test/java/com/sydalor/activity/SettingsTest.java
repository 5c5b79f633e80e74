/*
 * Robolectric tests for the settings screen and the screens it opens, each starting from a
 * logged-in main screen. They cover account and about text, feedback, password change, update
 * check, rating, cache clearing and logout. After each action they check toasts, fake-server state
 * and saved login values.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;
import com.sydalor.method.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Job 18: settings, account, password, feedback, about, update check, rating, clear cache, log out. */
public class SettingsTest extends AppTest {

	/**
	 * Logs in, presses the main screen's user button and returns the SettingActivity it starts.
	 */
	private SettingActivity settings() {
		loginToMain().findViewById(R.id.imageButton_QuestionBank_user).performClick();
		return next(SettingActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void accountAboutAndFeedback() {
		SettingActivity set = settings();
		set.findViewById(R.id.layout_user_info).performClick();
		String account = Host.texts(next(AccountActivity.class));
		assertTrue(account, account.contains(USR) && account.contains("会计从业资格"));

		set.findViewById(R.id.layout_user_about).performClick();
		String about = Host.texts(next(AboutActivity.class));
		assertTrue(about, about.contains("版本 1.0"));

		// An empty submit is refused with a toast and sends nothing. Only the second submit stores
		// customer 1's text and closes the screen.
		set.findViewById(R.id.layout_user_feedback).performClick();
		FeedbackActivity fb = next(FeedbackActivity.class);
		fb.findViewById(R.id.button_feedback_submit).performClick();
		assertToast("请输入反馈内容");
		assertTrue(server.feedbacks().isEmpty());
		type(fb, R.id.editText_feedback_content, "题目太少");
		fb.findViewById(R.id.button_feedback_submit).performClick();
		assertToast("提交成功");
		assertEquals(List.of(Map.of("customerId", "1", "content", "题目太少")), server.feedbacks());
		assertTrue(fb.isFinishing());
	}

	@Test
	public void changePasswordRefusesWrongOldAndNextLoginUsesNew() {
		settings().findViewById(R.id.layout_user_amend).performClick();
		ChangePwdActivity cp = next(ChangePwdActivity.class);
		// A wrong old password is refused and the screen stays open; the new and repeat fields
		// stay filled for the retry.
		type(cp, R.id.editText_changepwd_old, "wrong1");
		type(cp, R.id.editText_changepwd_new, "654321");
		type(cp, R.id.editText_changepwd_repeat, "654321");
		cp.findViewById(R.id.button_changepwd_submit).performClick();
		assertToast("原密码错误");
		assertFalse(cp.isFinishing());

		type(cp, R.id.editText_changepwd_old, PWD);
		cp.findViewById(R.id.button_changepwd_submit).performClick();
		assertToast("修改成功");
		assertTrue(cp.isFinishing());
		// Success updates both the saved pwd and the server account, so relaunching Splash with
		// the saved login reaches MainActivity.
		assertEquals("654321", UserInfo.getPref(cp).getString("pwd", ""));
		assertEquals("654321", server.account(USR).get("passWord"));
		Host.launch(SplashActivity.class, new Intent());
		next(MainActivity.class);
	}

	@Test
	public void checkUpdateShowsLatestToastOrNewVersionNote() {
		SettingActivity set = settings();
		set.findViewById(R.id.layout_user_updata).performClick();
		// At the server's starting version, the check only toasts that the app is current.
		assertToast("已是最新版本");

		Host.settle(300);
		// The earlier dialog is kept so the await can wait for a different one to appear.
		Dialog before = ShadowDialog.getLatestDialog();
		// Raising the server version makes the next check show a dialog with the new note. Its OK
		// button gives the no-market toast and closes the dialog.
		server.setVersion(2, "2.0", "新增错题本");
		set.findViewById(R.id.layout_user_updata).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotSame(before, d);
		assertTrue(d.isShowing());
		assertEquals("新增错题本", ((TextView) d.findViewById(R.id.textview_updata_dialog_reminder_content)).getText().toString());
		d.findViewById(R.id.button_updata_Otherdialog_OK).performClick();
		assertToast("未找到应用市场");
		assertFalse(d.isShowing());
	}

	@Test
	public void rateWithoutStoreAndClearCacheShowToasts() throws Exception {
		SettingActivity set = settings();
		set.findViewById(R.id.layout_user_grade).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The rating dialog's positive button also ends in the no-market toast.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertToast("未找到应用市场");

		// Cache clearing depends on external storage. Unmounted storage gives the SD card toast,
		// mounted storage without the sydalor folder gives the no-cache toast, and a folder
		// holding a file is deleted whole.
		set.findViewById(R.id.layout_user_clean).performClick();
		assertToast("请检查你的SdDcard！");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		set.findViewById(R.id.layout_user_clean).performClick();
		assertToast("还没有缓存哟！");
		File cache = new File(Environment.getExternalStorageDirectory(), "sydalor");
		assertTrue(cache.mkdirs());
		assertTrue(new File(cache, "1.png").createNewFile());
		set.findViewById(R.id.layout_user_clean).performClick();
		assertToast("缓存清理完成！");
		assertFalse(cache.exists());
	}

	@Test
	public void logOutClearsLoginClosesScreensAndShowsLogin() {
		MainActivity main = loginToMain();
		main.findViewById(R.id.imageButton_QuestionBank_user).performClick();
		SettingActivity set = next(SettingActivity.class);
		set.findViewById(R.id.layout_user_exit).performClick();
		next(LoginActivity.class);
		assertTrue(main.isFinishing() && set.isFinishing());
		// Both keys must be present and empty: a missing key returns the x default and breaks the
		// empty concatenation.
		assertEquals("", UserInfo.getPref(set).getString("usr", "x") + UserInfo.getPref(set).getString("pwd", "x"));
	}
}
