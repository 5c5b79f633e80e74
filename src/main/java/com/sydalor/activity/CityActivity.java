/*
 * Lets the user pick a region from a server list and then either closes or continues into the main
 * screen. onCreate starts CitysAsyncTask, which fills two parallel lists of ids and names; tapping
 * a row starts SetCityAsyncTask with the id at that position. After a 200 reply the id is stored
 * under "cityid"; with the extra setting=1 the screen closes, otherwise SubjectsDataAsyncTask
 * loads subjects and opens MainActivity. The progress dialog stays up across the set-city and
 * subjects tasks and is dismissed by whichever task ends the chain.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区选择：从服务器取地区列表，选中后提交并保存。
 * 从设置进入（setting=1）时选完关闭，否则接着取科目列表进入主界面。
 */
public class CityActivity extends BaseActivity {

	private ListView lv_city;
	private ImageButton ib_back;
	/**
	 * cityIds and cityNames are filled together for each JSON element, so index i in one matches
	 * index i in the other, and the tapped row position picks the id.
	 */
	private List<String> cityIds = new ArrayList<String>();
	private List<String> cityNames = new ArrayList<String>();
	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		lv_city = (ListView) findViewById(R.id.listView_city);
		ib_back = (ImageButton) findViewById(R.id.imageButton_city_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loader.showProgressDialog();
				new SetCityAsyncTask().execute(cityIds.get(position));
			}
		});
		// The item listener reads loader only when a row is tapped, and by that time it has been
		// created here.
		loader = new ProgressDialogLoader(this);
		loader.showProgressDialog();
		new CitysAsyncTask().execute();
	}

	/**
	 * 获取地区列表
	 */
	private class CitysAsyncTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("categoryId", SydalorApp.getCategoryId());
			String result = RequestUrl.sendData("common/getCitys.do", data);
			if (result == null) {
				return false;
			}
			ReturnData dt = ParseJsonUtils.parseJson(result);
			// A missing response, any code other than 200, or a JSON error all yield false, which
			// onPostExecute reports as a network error.
			if (dt.getC() != 200) {
				return false;
			}
			try {
				JSONArray array = new JSONArray(dt.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					cityIds.add(obj.getString("cityId"));
					cityNames.add(obj.getString("cityName"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loader.dismissProgressDialog();
			if (result) {
				lv_city.setAdapter(new ArrayAdapter<String>(CityActivity.this,
						R.layout.city_item, cityNames));
			} else {
				Toast.makeText(CityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 提交选中的地区
	 */
	private class SetCityAsyncTask extends AsyncTask<String, Object, ReturnData> {
		/**
		 * Kept from params so that onPostExecute, on the main thread, can save the id that was
		 * sent.
		 */
		private String cityId;

		@Override
		protected ReturnData doInBackground(String... params) {
			cityId = params[0];
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("cityId", cityId);
			String result = RequestUrl.sendData("customer/setCity.do", data);
			if (result == null) {
				return null;
			}
			return ParseJsonUtils.parseJson(result);
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			if (result == null) {
				loader.dismissProgressDialog();
				Toast.makeText(CityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			} else if (result.getC() == 200) {
				UserInfo.setValue(CityActivity.this, "cityid", cityId);
				if (getIntent().getIntExtra("setting", 0) == 1) {
					loader.dismissProgressDialog();
					finish();
				} else {
					// The dialog is left showing here; SubjectsDataAsyncTask dismisses it when it
					// finishes.
					new SubjectsDataAsyncTask().execute(); // 获取科目列表
				}
			} else {
				loader.dismissProgressDialog();
				Toast.makeText(CityActivity.this, result.getM(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取科目列表，进入主界面（同登录）
	 */
	public class SubjectsDataAsyncTask extends AsyncTask<Object, Object, List<FirstScreenJsonData>> {

		@Override
		protected List<FirstScreenJsonData> doInBackground(Object... params) {
			String customerId = SydalorApp.getCustomerId();
			String categoryId = SydalorApp.getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("categoryId", categoryId);
			// Without a customer or category id, no request is made and null is returned, which
			// ends in the network toast.
			if (customerId != null && categoryId != null) {
				String strResult = RequestUrl.sendData("common/getUserAllSubjects.do", data);
				if (strResult != null) {
					ReturnData dt = ParseJsonUtils.parseJson(strResult);
					// Code 205 is treated as no subjects (null). Any other code has its data
					// parsed into the list.
					if (dt.getC() != 205) {
						return FirstScreenJsonDataUtils.parseJson(dt.getData());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			loader.dismissProgressDialog();
			if (result != null && result.size() > 0) {
				String subjectId = UserInfo.getValue(CityActivity.this, "subjectid");
				// Defaults to the first subject; if the saved "subjectid" matches an entry, that
				// index is used. For a saved id s2 and the list [s1, s2, s3], curSelect becomes 1.
				int curSelect = 0;
				if (!TextUtils.isEmpty(subjectId)) {
					for (int i = 0; i < result.size(); i++) {
						if (subjectId.equals(result.get(i).getSubjectId())) {
							curSelect = i;
						}
					}
				}
				SydalorApp.setSubjectId(result.get(curSelect).getSubjectId());
				SydalorApp.setSubjectName(result.get(curSelect).getSubjectName());
				Intent intent = new Intent();
				intent.putExtra("SectionNumber", 0);
				intent.putExtra("SubjectIndex", curSelect);
				// The whole list goes to MainActivity along with the chosen index. The cast
				// requires the parsed list to be Serializable at runtime.
				intent.putExtra("SubjectList", (Serializable) result);
				intent.setClass(CityActivity.this, MainActivity.class);
				startActivity(intent);
				// Zero animations make the switch to MainActivity immediate, and finish removes
				// this screen from the back stack.
				overridePendingTransition(0, 0);
				finish();
			} else {
				Toast.makeText(CityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
