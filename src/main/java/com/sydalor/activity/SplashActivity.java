/*
 * Launch screen that routes the user according to the stored login. With a saved user name and
 * password and a live network, WelcomeLoginMainTask posts them to customer/login.do. Its
 * onPostExecute turns the reply code into a Message handled by loadingHandler. Code 200 either
 * opens the city picker or starts SubjectsDataAsyncTask, which loads the subjects and hands them
 * to MainActivity. Other outcomes lead to LoginActivity or CityActivity. loadingHandler is
 * assigned after the login task starts but still inside onCreate on the main thread, and
 * onPostExecute also runs on the main thread afterwards, so the handler always exists by the time
 * it is used.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.data.LoginJsonData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NetworkInfoUtils;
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

public class SplashActivity extends BaseActivity {
	private Handler loadingHandler;
	private Message message;
	/**
	 * The login parameters are built in initDatas and read by WelcomeLoginMainTask in the
	 * background.
	 */
	private Map<String, Object> data;
	private String userName;
	private String passWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);	
		UserInfo.updateOldUserInfo(this);
		initDatas();
	}
	private void initDatas(){	
		SharedPreferences prefs = UserInfo.getPref(SplashActivity.this);			
		if(prefs!=null){//是否登录过的标志			
			userName=prefs.getString("usr", "");
			passWord=prefs.getString("pwd", "");
			//为空时程序未登陆
			if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(passWord)) {														
				data=new HashMap<String, Object>();
				data.put("userName", userName);
				data.put("passWord", passWord);						
				data.put("categoryId", SydalorApp.getCategoryId());
				
				// Without a network, this activity finishes and the handler below is still created
				// but never receives a message.
				if (NetworkInfoUtils.checkNetState(SplashActivity.this)) {
					new WelcomeLoginMainTask().execute();
				}else {
					Toast.makeText(SplashActivity.this, "网络未连接,请检查您的网络", Toast.LENGTH_LONG).show();
					startActivity(new Intent(SplashActivity.this,LoginActivity.class));
					finish();
				}
															
				//创建handle
				loadingHandler = new Handler(){			           
			        @Override
			        public void handleMessage(Message msg) {
			        	super.handleMessage(msg);			      
		            	switch(msg.what){		            								            		
		                // A city is required only when the app uses cities and the user has none
		                // stored. In that case the user picks a city first, and the subjects are
		                // not loaded.
		                case 200:
		                	if(SydalorApp.hasCity() && UserInfo.hasCityValue(SplashActivity.this)==false){
								Intent intent = new Intent(SplashActivity.this, CityActivity.class);
								startActivity(intent);
								finish();
							} else {
								new SubjectsDataAsyncTask().execute();
							}
		                	break;
		                case 201:
							startActivity(new Intent(SplashActivity.this,LoginActivity.class));	
		                	Toast.makeText(SplashActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		                	finish();
		                	
		                	break;
		                case 202:
							startActivity(new Intent(SplashActivity.this,LoginActivity.class));	
		                	Toast.makeText(SplashActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		                	finish();
		                	
		                	break;
		                case 203:
							startActivity(new Intent(SplashActivity.this,LoginActivity.class));	
		                	Toast.makeText(SplashActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		                	finish();
		                	
		                	break;
		                case 205:
							Intent intentCity = new Intent(SplashActivity.this, CityActivity.class);
							startActivity(intentCity);
							finish();		                	
		                	
		                	break;
		                // 400 is never a server code; it is set locally by onPostExecute when the
		                // request returned nothing.
		                case 400:
		                	Toast.makeText(SplashActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		                	startActivity(new Intent(SplashActivity.this,LoginActivity.class));
		                	finish();
		                    break;		              
		                // Any code without its own case, including ones the server sends beyond
		                // those listed, goes to the login screen without a toast.
		                default:
		                	startActivity(new Intent(SplashActivity.this,LoginActivity.class));	                	
		                	finish();
		                    break;
		                }
			        }
			   };
			      			
			} else {//从没登陆过		
				startActivity(new Intent(SplashActivity.this,LoginActivity.class));
				finish();
			}
		}else {
			startActivity(new Intent(SplashActivity.this,LoginActivity.class));
			finish();
		}
						
	}
	
	 private class WelcomeLoginMainTask extends AsyncTask<String, Void, ReturnData> {

			@Override
			protected ReturnData doInBackground(String... params) {
				String result = RequestUrl.sendData("customer/login.do", data);	
				ReturnData returnData;
				if (result!=null) {			
					returnData = ParseJsonUtils.parseJson(result);
				} else {
					returnData=null;
				}
				return returnData;
			}

			@Override
			protected void onPostExecute(ReturnData result) {
				super.onPostExecute(result);	
	            // A fresh Message is needed for every send, because a Message must not be reused
	            // once it is queued.
	            message = new Message();	      	            		           
	            if (result!=null) {
	            	int c = result.getC();
	            	String m = result.getM();
	            	// Only the success path stores the customer id and category name, and it does
	            	// so before sending. SubjectsDataAsyncTask reads them from SydalorApp and
	            	// returns null if either is missing.
	            	if (c==200) {	            		
						String resultData = result.getData();	
						LoginJsonData loginJsonData = JsonUtils.getObject(resultData, LoginJsonData.class);
						SydalorApp.setCustomerId(loginJsonData.getCustomerId());   										
						SydalorApp.setCategoryName(loginJsonData.getCategoryName());						
						message.what = c;
						loadingHandler.sendMessage(message);		                
					} else if (c==201) {							
						message.what = c;
						message.obj = m;
						loadingHandler.sendMessage(message);		 
					} else if (c==202) {							
						message.what = c;
						message.obj = m;
						loadingHandler.sendMessage(message);		 
					} else if (c==203) {							
						message.what = c;
						message.obj = m;
						loadingHandler.sendMessage(message);		 
					} else {							
						message.what = c;
						message.obj = m;
						loadingHandler.sendMessage(message);		
					}
				} else {
					message.what = 400;
					loadingHandler.sendMessage(message);	
				}													
			}
		}
	 
	 public class SubjectsDataAsyncTask extends
			AsyncTask<Object, Object, List<FirstScreenJsonData>> {

		@Override
		protected List<FirstScreenJsonData> doInBackground(Object... params) {
			String customerId = SydalorApp.getCustomerId();
			String categoryId = SydalorApp.getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("categoryId", SydalorApp.getCategoryId());
			String result = null;
			// If either id is null, no request is made and null is returned, which sends the user
			// to the login screen with a network error toast.
			if (customerId != null && categoryId != null) {
				result = RequestUrl.sendData("common/getUserAllSubjects.do",
						data);
				if (result != null) {
					ReturnData returnData = ParseJsonUtils.parseJson(result);
					String resultData = returnData.getData();
					int c = returnData.getC();
					// For code 205 this method starts CityActivity, finishes, and then returns
					// null. Because isFinishing() is then true, onPostExecute does not also open
					// the login screen.
					if (c == 205) {
						Intent intent = new Intent(SplashActivity.this,
								CityActivity.class);
						startActivity(intent);
						finish();
					}
					else {
						List<FirstScreenJsonData> subjects = FirstScreenJsonDataUtils.parseJson(resultData);
						return subjects;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				int item = 0;
				// The previously chosen subject is looked up by id. Without a saved id or a match
				// the first subject is used. For example, saved id "b" with ids [a, b, c] gives
				// item 1. If an id appears twice, the last match wins.
				String sId = UserInfo.getValue(SplashActivity.this,"subjectid");
				if(!TextUtils.isEmpty(sId)){		
					for(int i=0; i<result.size(); i++){
						String s = result.get(i).getSubjectId();						
						if(sId.equals(s)){
							item=i;
						}	
					}
				}	
				SydalorApp.setSubjectId(result.get(item).getSubjectId()); 
				SydalorApp.setSubjectName(result.get(item).getSubjectName());

				Intent intent = new Intent();
				intent.putExtra("SectionNumber", 0);
				intent.putExtra("SubjectIndex", item);
				// The cast requires the runtime list to be Serializable, otherwise it throws
				// ClassCastException. MainActivity receives the whole list along with the selected
				// index and section 0.
				intent.putExtra("SubjectList", (Serializable) result);
				intent.setClass(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				// Passing 0 for both animations removes the transition, so MainActivity appears
				// directly after the splash.
				overridePendingTransition(0, 0);
				finish();
			} else if (!isFinishing()) {	
				Toast.makeText(SplashActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	 
}
