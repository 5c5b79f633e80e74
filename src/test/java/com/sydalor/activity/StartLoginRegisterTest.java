package com.sydalor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.AppTest;
import com.sydalor.Host;
import com.sydalor.categoryId_1.R;

import org.junit.Test;

/** Jobs 1 to 3: start, log in, register. */
public class StartLoginRegisterTest extends AppTest {

	@Test
	public void startWithoutLoginShowsLoginAndWithSavedLoginGoesToMain() {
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

		type(login, R.id.editText_userName_login, USR);
		type(login, R.id.editText_passWord_login, "wrong1");
		login.findViewById(R.id.button_login).performClick();
		assertToast("密码错误");

		type(login, R.id.editText_passWord_login, PWD);
		login.findViewById(R.id.button_login).performClick();
		next(MainActivity.class);
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
