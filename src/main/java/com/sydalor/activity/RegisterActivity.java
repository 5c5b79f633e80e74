/*
 * Registers a new account. The user name must be an email or an 11-digit mobile number, and the 6
 * to 16 character password is typed twice. Register_click validates the input, fills the shared
 * data map and starts registerRunnable on a new thread. The runnable maps the server's code to a
 * message code, and registerHandler turns that into a Toast or, on success, saves the login,
 * stores customerId and continues. After success the flow either opens CityActivity or runs
 * SubjectsDataAsyncTask, which loads the user's subjects, picks the saved subject and starts
 * MainActivity with the list.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.FirstScreenJsonDataUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 注册的实现
 * 
 */
public class RegisterActivity extends BaseActivity {

	private Button bt_phoneNumber;
	private TextView tv_clause;
	private CheckBox cb_consent;
	private EditText et_userName, et_passWord_new, et_passWord_Repeat;
	private String userName, passWord_new, passWord_Repeat;
	private Intent intent;
	private Message message;
	private ProgressDialogLoader loader;
	private Handler registerHandler;
	/**
	 * Request body shared with registerRunnable. It is filled on the main thread just before the
	 * worker starts, and each later attempt overwrites the same four keys.
	 */
	private Map<String, Object> data;

	/**
	 * 判断邮箱格式是否正确
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 判断手机号码格式是否正确
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isValidMobile(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initViews();
	}

	private void initViews() {
		et_userName = (EditText) findViewById(R.id.editText_userName);
		et_passWord_new = (EditText) findViewById(R.id.editText_UserMain_passWord_news);
		et_passWord_Repeat = (EditText) findViewById(R.id.editText_UserMain_passWord_Repeat);
		tv_clause = (TextView) findViewById(R.id.textView_register_clause);
		cb_consent = (CheckBox) findViewById(R.id.checkBox_consent);
		loader = new ProgressDialogLoader(RegisterActivity.this);
		data = new HashMap<String, Object>();
		// 点击服务条款的事件监听
		tv_clause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(RegisterActivity.this, LicenseActivity.class);
				startActivity(intent);
			}
		});
	}

	public void Register_click(View view) {
		// All three fields are read on every click, back included. Trimming means surrounding
		// spaces do not count toward the length checks.
		userName = et_userName.getText().toString().trim();
		passWord_new = et_passWord_new.getText().toString().trim();
		passWord_Repeat = et_passWord_Repeat.getText().toString().trim();
		switch (view.getId()) {
		case R.id.imageButton_personal_back:
			finish();
			break;
		case R.id.button_register:
			// The check uses the trimmed length: "abc12" (5) is rejected, "abc123" (6) passes, and
			// 17 characters fail.
			if (passWord_new.length() > 16 || passWord_new.length() < 6) {
				Toast.makeText(RegisterActivity.this, "密码长度为6-16位数!",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!passWord_new.equals(passWord_Repeat)) {
					Toast.makeText(RegisterActivity.this, "两次输入的密码不同!",
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断输入的是邮箱还是电话号码
					if (userName.indexOf("@") != -1) {
						if (isValidEmail(userName)) {
							;
						} else {
							Toast.makeText(RegisterActivity.this,
									"你输入的邮箱格式不正确，请重新检查输入!", Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						if (userName.length() != 11) {
							Toast.makeText(RegisterActivity.this,
									"你输入的手机号长度不对，请输入正确的11位手机号码!",
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							if (isValidMobile(userName)) {
								;
							} else {
								Toast.makeText(RegisterActivity.this,
										"你输入的手机号码格式不正确，请重新检查输入!",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					data.put("userName", userName);
					data.put("passWord", passWord_new);
					// The form collects no verification code, so phoneCode is always the constant
					// "-1".
					data.put("phoneCode", "-1");
					data.put("categoryId", SydalorApp.getCategoryId());
					loader.showProgressDialog();
					// A new Handler is created on the main thread for each valid submit, before
					// the worker starts, so registerRunnable never finds it null. Its cases match
					// the codes registerRunnable assigns.
					registerHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							loader.dismissProgressDialog();
							switch (msg.what) {
							case 200:
								Toast.makeText(RegisterActivity.this, "注册成功",
										Toast.LENGTH_SHORT).show();
								// Credentials are saved before customerId is parsed, so they stay
								// saved even when the JSON lacks customerId and the catch sends
								// the user to LoginActivity.
								UserInfo.saveLoginInfo(RegisterActivity.this,
										userName, passWord_new);
								Object obj = msg.obj;
								try {
									JSONObject jsObj = new JSONObject(
											obj.toString());
									String customerId = jsObj.getString("customerId");
									SydalorApp.setCustomerId(customerId);
									boolean hasCity = SydalorApp.hasCity();
									// If SydalorApp says a city is needed and none is saved,
									// CityActivity opens instead of the subject load.
									if (hasCity) {
										if (!UserInfo.hasCityValue(RegisterActivity.this)) {
											Intent intent = new Intent(RegisterActivity.this, CityActivity.class);
											startActivity(intent);
											finish();
											return;
										}
									}
									
									new SubjectsDataAsyncTask().execute();
								} catch (JSONException e) {
									e.printStackTrace();
									Intent intent = new Intent(RegisterActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
								break;
							case 400:
								Toast.makeText(RegisterActivity.this,
										"网络异常!", Toast.LENGTH_SHORT).show();
								break;
							case 500:
								Toast.makeText(RegisterActivity.this,
										msg.obj.toString(), Toast.LENGTH_SHORT)
										.show();
								break;
							case -1:
								Toast.makeText(RegisterActivity.this,
										"该用户已存在!", Toast.LENGTH_SHORT)
										.show();
								break;
							case -5:
								Toast.makeText(RegisterActivity.this,
										"手机验证码错误!", Toast.LENGTH_SHORT)
										.show();
								break;
							default:
								break;
							}
						}
					};
					new Thread(registerRunnable).start(); // 开启线程
				}
			}
			break;
		}
	}

	/**
	 * 新线程的run方法
	 */
	Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			// Server codes map as follows: 200 becomes 200 with the data string, 201 becomes -1,
			// 202 becomes -5, any other code becomes 500 with the server text m, and no response
			// becomes 400.
			message = new Message();
			String url = "customer/register.do";
			String result = RequestUrl.sendData(url, data);
			if (null != result) {
				ReturnData jsonData = ParseJsonUtils.parseJson(result);
				int c = jsonData.getC();
				String m = jsonData.getM();
				// Inside this block the local data hides the request map field.
				String data = jsonData.getData();
				if (c == 200) {
					// 注册成功
					message.what = 200;
					message.obj = data;
					registerHandler.sendMessage(message);
				} else if (c == 201) {
					// 用户以存在
					message.what = -1;
					registerHandler.sendMessage(message);
				} else if (c == 202) {
					// 手机验证码错误
					message.what = -5;
					registerHandler.sendMessage(message);
				} else {
					// 500 错误
					message.what = 500;
					message.obj = m;
					registerHandler.sendMessage(message);
				}
			} else {
				 //网络异常，注册失败
				message.what = 400;
				registerHandler.sendMessage(message);
			}
		}
	};

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	private int DisplayWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		return width;
	}

	private long totalTime = 0;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	public class SubjectsDataAsyncTask extends
			AsyncTask<Object, Object, List<FirstScreenJsonData>> {

		@Override
		protected List<FirstScreenJsonData> doInBackground(Object... arg0) {
			// Both ids are read into locals for the null check. If either is null, no request is
			// sent and onPostExecute shows the network Toast unless the activity is finishing.
			String customerId = SydalorApp.getCustomerId();
			String categoryId = SydalorApp.getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("categoryId", SydalorApp.getCategoryId());
			if (null == customerId || null == categoryId) {
				return null;
			}
			String url = "common/getUserAllSubjects.do";
			String result = RequestUrl.sendData(url, data);
			List<FirstScreenJsonData> subjectList = null;
			if (null != result) {
				ReturnData jsonData = ParseJsonUtils.parseJson(result);
				String resultData = jsonData.getData();
				int c = jsonData.getC();
				// Code 205 opens CityActivity and finishes this screen. The task then returns
				// null, and the isFinishing check in onPostExecute suppresses the error Toast.
				if (c != 205) {
					subjectList = FirstScreenJsonDataUtils.parseJson(resultData);
				} else {
					Intent intent = new Intent(RegisterActivity.this,
							CityActivity.class);
					startActivity(intent);
					finish();
				}
			}
			return subjectList;
		}

		@Override
		protected void onPostExecute(List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			if (null != result && result.size() > 0) {
				String sId = UserInfo.getValue(RegisterActivity.this, "subjectid");
				// Defaults to the first subject. The loop keeps the last index whose id equals the
				// saved "subjectid": a match at element 2 of 4 gives 2, and no match leaves 0.
				int item = 0;
				if (!TextUtils.isEmpty(sId)) {
					for (int i = 0; i < result.size(); i++) {
						String s = result.get(i).getSubjectId();
						if (sId.equals(s))
							item = i;
					}
				}
				SydalorApp.setSubjectId(result.get(item).getSubjectId());
				SydalorApp.setSubjectName(result.get(item).getSubjectName());

				Intent intent = new Intent();
				intent.putExtra("SectionNumber", 0);
				intent.putExtra("SubjectIndex", item);
				// The cast requires the parsed list's runtime type to implement Serializable;
				// otherwise it throws ClassCastException.
				intent.putExtra("SubjectList", (Serializable) result);
				intent.setClass(RegisterActivity.this, MainActivity.class);
				startActivity(intent);
				// Zero enter and exit animations, so MainActivity replaces this screen with no
				// transition.
				overridePendingTransition(0, 0);
				finish();
			} else if (!isFinishing()) {
				Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
