/*
 * Login screen. The login button handler reads and trims the two input fields and packs them with
 * the category id into loginData. When both fields are filled, it shows a progress dialog and
 * starts LoginRunnable on a new thread. The runnable posts the server's code back through
 * loginHandler, which is created on the UI thread just before the thread starts. On code 200 the
 * screen either opens city selection or runs SubjectsDataAsyncTask, whose result picks the current
 * subject and is handed to MainActivity. The static userName, passWord, loginData and message
 * fields carry the request from the click to the worker thread.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.data.LoginJsonData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.FirstScreenJsonDataUtils;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	public EditText et_userName,et_passWord;
	private Context context; // 上下文
	/**
	 * Static, so login_click writes them on the UI thread and LoginRunnable reads them on the
	 * worker thread; saveLoginInfo stores these exact trimmed values.
	 */
	private static String userName, passWord; // 账号&密码
	private static Map<String, Object> loginData; // 上传的数据
	private Handler loginHandler; // 登录的handler
	private static Message message; // message
	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		et_userName = (EditText) findViewById(R.id.editText_userName_login);
		et_passWord = (EditText) findViewById(R.id.editText_passWord_login);
		context = this;
		loader = new ProgressDialogLoader(this);

		TextView tv_Register = (TextView) findViewById(R.id.button_freeSignup);
		tv_Register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

		TextView tv_FindPwd = (TextView) findViewById(R.id.button_register_findpwd);
		tv_FindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPwdActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

	}

	/*
	 * 按钮的点击
	 */
	public void login_click(View view) {
		switch (view.getId()) {
		case R.id.button_login: /* 登陆 */
			/** 获取输入框数据 */
			userName = et_userName.getText().toString().trim();
			passWord = et_passWord.getText().toString().trim();
			/** 封装数据 */
			loginData = new HashMap<String, Object>();
			loginData.put("userName", userName);
			loginData.put("passWord", passWord);
			loginData.put("categoryId", SydalorApp.getCategoryId());
			/** 判断输入框数据 */
			if (userName.length() != 0 && passWord.length() != 0) { // 如果输入框不为空
				loader.showProgressDialog(); // 显示等待对话框
				Toast.makeText(this, "正在登录中...", Toast.LENGTH_SHORT).show(); // 显示提示
			} else if (userName.length() == 0) { // 如果用户名为空
				Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show(); // 显示提示
			} else if (passWord.length() == 0) { // 如果密码为空
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show(); // 显示提示
			}
			/**************** 消息 ****************/
			loginHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// Runs for every code, including codes that fall to default, so the dialog
					// closes whatever the server answers.
					loader.dismissProgressDialog(); // 关闭等待对话框

					switch (msg.what) {
					case 200: // 登录成功
						// After login, city selection comes first when the app uses cities and
						// none is stored yet; otherwise the subject list is fetched.
						if (SydalorApp.hasCity() && !UserInfo.hasCityValue(LoginActivity.this)) {
							Intent intent = new Intent(LoginActivity.this, CityActivity.class);//未选择地区时先选择地区
							startActivity(intent);
							finish();
						} else {
							new SubjectsDataAsyncTask().execute(); // 获取科目列表
						}
						break;
					case 201:
						loader.dismissProgressDialog(); // 关闭等待对话框
						Toast.makeText(LoginActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case 202:
						loader.dismissProgressDialog(); // 关闭等待对话框
						Toast.makeText(LoginActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case 203:
						loader.dismissProgressDialog(); // 关闭等待对话框
						Toast.makeText(LoginActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					// Code 205 goes to city selection and closes this screen, with no toast.
					case 205: {
						// 转到地区选择
						Intent intentCity = new Intent(LoginActivity.this, CityActivity.class);
						startActivity(intentCity);
						finish();
						break;
					}
					case 400:
						loader.dismissProgressDialog(); // 关闭等待对话框
						Toast.makeText(LoginActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
			// Same check as above, so a request only runs when both fields were filled.
			if (userName.length() != 0 && passWord.length() != 0) {
				new Thread(LoginRunnable).start();// 进行登录
			}
			break;
		}
	}

	/**************** 线程登陆 ****************/
	Runnable LoginRunnable = new Runnable() {
		@Override
		public void run() {
			/**************** 获取登录信息 ****************/
			message = new Message();
			// A null result is treated as a network failure and becomes code 400 below.
			String strResult = RequestUrl.sendData("customer/login.do", loginData); // 登录接口

			/**************** 解析json ****************/
			if (strResult != null) {
				ReturnData dt = ParseJsonUtils.parseJson(strResult);
				int c = dt.getC();
				String m = dt.getM();
				// Only on 200 are the credentials saved and the customer id and category name
				// taken from the data part; SubjectsDataAsyncTask later reads these globals.
				if (c == 200) { // 登录成功
					UserInfo.saveLoginInfo(context, userName, passWord); // 保存帐号&密码到本地

					String resultData = dt.getData();

					LoginJsonData loginJsonData = JsonUtils.getObject(
							resultData, LoginJsonData.class);

					SydalorApp.setCustomerId(loginJsonData.getCustomerId());
					SydalorApp.setCategoryName(loginJsonData.getCategoryName());

					/**************** 给出提示，转activity ****************/
					message.what = 200;
					loginHandler.sendMessage(message);
				} else if (c == 201) {
					/**************** 给出提示 ****************/
					message.what = 201;
					message.obj = m;
					loginHandler.sendMessage(message);
				} else if (c == 202) {
					/**************** 给出提示 ****************/
					message.what = 202;
					message.obj = m;
					loginHandler.sendMessage(message);
				} else if (c == 203) {
					/**************** 给出提示 ****************/
					message.what = 203;
					message.obj = m;
					loginHandler.sendMessage(message);
				} else if (c == 205) {
					message.what = 205;
					message.obj = m;
					loginHandler.sendMessage(message);
				} else {
					message.what = c;
					message.obj = m;
					loginHandler.sendMessage(message);
				}
			} else {
				message.what = 400;
				loginHandler.sendMessage(message);
			}
		}
	};

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private int DisplayWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		return width;
	}

	/**
	 * 异步读取
	 */
	public class SubjectsDataAsyncTask extends  AsyncTask<Object, Object, List<FirstScreenJsonData>>{

		@Override
		protected List<FirstScreenJsonData> doInBackground(Object... params) {
			// Both ids must be set or no request is made and null is returned.
			String customerId = SydalorApp.getCustomerId();
			String categoryId = SydalorApp.getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("categoryId", SydalorApp.getCategoryId());
			if (customerId != null && categoryId != null) {
				// 后台获取数据
				String strResult = RequestUrl.sendData(
						"common/getUserAllSubjects.do", data);
				if (strResult != null) {
					ReturnData dt = ParseJsonUtils.parseJson(strResult);
					String resultData = dt.getData();
					// On code 205 this opens CityActivity, finishes and returns null;
					// onPostExecute then sees isFinishing() true and shows no toast.
					if(dt.getC()!=205){
						return FirstScreenJsonDataUtils.parseJson(resultData);
					}else{
						Intent intent = new Intent(LoginActivity.this, CityActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			// A null or empty list means the fetch gave nothing usable, which is reported as a
			// network problem unless the screen is closing.
			if (result != null && result.size() > 0) {
				String subjectId = UserInfo.getValue(LoginActivity.this, "subjectid");
				// Starts at 0, so the first subject is used when no id is stored or none matches;
				// the loop keeps the last match. Example: stored id "7" and list ids "3","7" give
				// curSelect 1.
				int curSelect = 0;
				if (!TextUtils.isEmpty(subjectId)) {
					for (int i = 0; i < result.size(); i++) {
						String myid = result.get(i).getSubjectId();
						if (subjectId.equals(myid)) {
							curSelect = i;
						}
					}
				}
				SydalorApp.setSubjectId(result.get(curSelect).getSubjectId());
				SydalorApp.setSubjectName(result.get(curSelect).getSubjectName());
				Intent intent = new Intent();
				// MainActivity reads SubjectIndex and SubjectList; the list is cast to
				// Serializable, so the list object must be serializable to travel in the intent.
				intent.putExtra("SectionNumber", 0);
				intent.putExtra("SubjectIndex", curSelect);
				intent.putExtra("SubjectList",(Serializable) result);
				intent.setClass(LoginActivity.this, MainActivity.class); // MainActivity
				startActivity(intent);
				// Zero for both animation resources, so the switch to MainActivity has no
				// transition.
				LoginActivity.this.overridePendingTransition(0, 0);//跳转动画
				finish();
			} else if (!isFinishing()) {
				Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
