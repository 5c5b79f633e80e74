/*
 * Resets a password. submit validates the account and the new password on the UI thread, fills the
 * shared data map and starts a plain Thread running findPwdRunnable. The runnable posts the map
 * and sends findPwdHandler a Message: the reply's code goes in what and its message in obj, or
 * what is 400 when no reply came. The handler closes the progress dialog, then finishes the
 * activity on 200 or shows a toast.
 */
package com.sydalor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：输入账号和两次新密码，由服务器重置密码
 */
public class FindPwdActivity extends BaseActivity {

	private EditText et_userName, et_passWord_new, et_passWord_Repeat;
	private Button bt_submit;
	private ImageButton ib_back;
	private String userName, passWord_new, passWord_Repeat;
	private ProgressDialogLoader loader;
	/**
	 * The request body is reused across submits, and each submit overwrites the same three keys
	 * before the thread reads them.
	 */
	private Map<String, Object> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		initViews();
		initClick();
	}

	private void initViews() {
		et_userName = (EditText) findViewById(R.id.editText_findpwd_userName);
		et_passWord_new = (EditText) findViewById(R.id.editText_findpwd_passWord);
		et_passWord_Repeat = (EditText) findViewById(R.id.editText_findpwd_passWord_Repeat);
		bt_submit = (Button) findViewById(R.id.button_findpwd_submit);
		ib_back = (ImageButton) findViewById(R.id.imageButton_findpwd_back);
		loader = new ProgressDialogLoader(this);
		data = new HashMap<String, Object>();
	}

	private void initClick() {
		ClickListener clickListener = new ClickListener();
		bt_submit.setOnClickListener(clickListener);
		ib_back.setOnClickListener(clickListener);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_findpwd_back:
				finish();
				break;
			case R.id.button_findpwd_submit:
				submit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 检查输入（与注册相同），然后提交
	 */
	private void submit() {
		userName = et_userName.getText().toString().trim();
		passWord_new = et_passWord_new.getText().toString().trim();
		passWord_Repeat = et_passWord_Repeat.getText().toString().trim();
		// Checks run in order and stop at the first failure. Length is measured after trimming, so
		// 5 or 17 characters fail, and then the repeat must match exactly.
		if (passWord_new.length() > 16 || passWord_new.length() < 6) {
			Toast.makeText(this, "密码长度为6-16位数!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!passWord_new.equals(passWord_Repeat)) {
			Toast.makeText(this, "两次输入的密码不同!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断输入的是邮箱还是电话号码
		if (userName.indexOf("@") != -1) {
			// Any name containing @ is checked only as an email, so the phone checks below never
			// see it.
			if (!RegisterActivity.isValidEmail(userName)) {
				Toast.makeText(this, "你输入的邮箱格式不正确，请重新检查输入!",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// Length is checked before format, so a 10-character name gets the length message
			// rather than the format one.
			if (userName.length() != 11) {
				Toast.makeText(this, "你输入的手机号长度不对，请输入正确的11位手机号码!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!RegisterActivity.isValidMobile(userName)) {
				Toast.makeText(this, "你输入的手机号码格式不正确，请重新检查输入!",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		data.put("userName", userName);
		data.put("passWord", passWord_new);
		data.put("categoryId", SydalorApp.getCategoryId());
		loader.showProgressDialog();
		// The thread reads data, so every key must be put before start.
		new Thread(findPwdRunnable).start();
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread, where toasts and finish are allowed.
	 */
	private Handler findPwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch so every outcome closes the dialog.
			loader.dismissProgressDialog();
			switch (msg.what) {
			case 200:
				Toast.makeText(FindPwdActivity.this, "密码重置成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 400:
				Toast.makeText(FindPwdActivity.this, "网络异常!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				// Any other code shows the server's message carried in obj.
				Toast.makeText(FindPwdActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	Runnable findPwdRunnable = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			String result = RequestUrl.sendData("customer/findPwd.do", data);
			if (result != null) {
				ReturnData jsonData = ParseJsonUtils.parseJson(result);
				message.what = jsonData.getC();
				message.obj = jsonData.getM();
			} else {
				// 400 marks a missing reply, which the handler turns into the network-error toast.
				message.what = 400;
			}
			findPwdHandler.sendMessage(message);
		}
	};
}
