/*
 * Changes the account password on the server. submit validates the new password locally, fills the
 * shared data map and starts a background thread running changePwdRunnable, which posts the
 * request and sends a Message to changePwdHandler. The handler, created on the main thread,
 * dismisses the progress dialog and branches on msg.what. On success it stores the new password
 * with the saved account name and finishes.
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
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：原密码由服务器核对，新密码输入两次，成功后保存到本地
 */
public class ChangePwdActivity extends BaseActivity {

	private EditText et_passWord_old, et_passWord_new, et_passWord_Repeat;
	private Button bt_submit;
	private ImageButton ib_back;
	/**
	 * Filled by submit; the handler later reads passWord_new to save it locally after a 200 reply.
	 */
	private String passWord_old, passWord_new, passWord_Repeat;
	private ProgressDialogLoader loader;
	/**
	 * Request parameters reused across submits. Each submit overwrites the same three keys before
	 * the thread starts, and the runnable reads the map on the worker thread.
	 */
	private Map<String, Object> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);
		initViews();
		initClick();
	}

	private void initViews() {
		et_passWord_old = (EditText) findViewById(R.id.editText_changepwd_old);
		et_passWord_new = (EditText) findViewById(R.id.editText_changepwd_new);
		et_passWord_Repeat = (EditText) findViewById(R.id.editText_changepwd_repeat);
		bt_submit = (Button) findViewById(R.id.button_changepwd_submit);
		ib_back = (ImageButton) findViewById(R.id.imageButton_changepwd_back);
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
			case R.id.imageButton_changepwd_back:
				finish();
				break;
			case R.id.button_changepwd_submit:
				submit();
				break;
			default:
				break;
			}
		}
	}

	private void submit() {
		passWord_old = et_passWord_old.getText().toString().trim();
		passWord_new = et_passWord_new.getText().toString().trim();
		passWord_Repeat = et_passWord_Repeat.getText().toString().trim();
		// The trimmed new password must be 6 to 16 characters inclusive, so "abc12" (5) is
		// rejected and a 16-character value passes.
		if (passWord_new.length() > 16 || passWord_new.length() < 6) {
			Toast.makeText(this, "密码长度为6-16位数!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!passWord_new.equals(passWord_Repeat)) {
			Toast.makeText(this, "两次输入的密码不同!", Toast.LENGTH_SHORT).show();
			return;
		}
		data.put("customerId", SydalorApp.getCustomerId());
		data.put("oldPassWord", passWord_old);
		data.put("passWord", passWord_new);
		loader.showProgressDialog();
		new Thread(changePwdRunnable).start();
	}

	private Handler changePwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loader.dismissProgressDialog();
			switch (msg.what) {
			case 200:
				String usr = UserInfo.getPref(ChangePwdActivity.this).getString("usr", "");
				// Saving the stored account name together with the new password keeps the locally
				// remembered credentials in line with what was just accepted.
				UserInfo.saveLoginInfo(ChangePwdActivity.this, usr, passWord_new);
				Toast.makeText(ChangePwdActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 400:
				Toast.makeText(ChangePwdActivity.this, "网络异常!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ChangePwdActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Runs off the main thread. A null response becomes code 400; otherwise the server's code c
	 * and message m are copied into the Message, so the handler can show m for any code other than
	 * 200 and 400.
	 */
	Runnable changePwdRunnable = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			String result = RequestUrl.sendData("customer/changePwd.do", data);
			if (result != null) {
				ReturnData jsonData = ParseJsonUtils.parseJson(result);
				message.what = jsonData.getC();
				message.obj = jsonData.getM();
			} else {
				message.what = 400;
			}
			changePwdHandler.sendMessage(message);
		}
	};
}
