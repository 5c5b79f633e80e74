/*
 * Lists the current subject's flagged questions, grouped by knowledge point, for the type getType
 * returns. onResume starts FlagAsyncTask, which fetches knowledge names with counts and binds them
 * through a SimpleAdapter, switching to the empty text when there are none. Tapping a row passes
 * the customer, subject, type and that row's knowledge to FlagAnalysisAsyncTask. Subclasses change
 * the list by overriding the three hooks.
 */
package com.sydalor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.FlagAnalysisAsyncTask;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的错题：当前科目的错题按知识点分组，点击查看该知识点错题的解析。
 * FavorityActivity 继承本类，换成收藏的试题。
 */
public class ExamErrorActivity extends BaseActivity {

	private ImageButton ib_back;
	private TextView tv_title;
	private ListView lv_flag;
	private TextView tv_empty;
	private ProgressDialogLoader loader;
	/**
	 * Set only by a successful load; the row click reads the knowledge value at the same position
	 * the adapter uses.
	 */
	private List<Map<String, String>> knowledges;

	/**
	 * 试题类型：error 错题，mark 收藏
	 */
	protected String getType() {
		// Sent as the type parameter both when loading the groups and when opening a group's
		// analysis, so an override changes both requests.
		return "error";
	}

	protected String getTitleText() {
		return "我的错题";
	}

	protected String getEmptyText() {
		return "暂无错题";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flag_list);
		initViews();
		initClick();
	}

	/**
	 * Loading happens here rather than in onCreate, so it runs on first display and again each
	 * time the user returns to the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 解析界面可能取消了收藏，返回时重新加载
		initDatas();
	}

	private void initViews() {
		ib_back = (ImageButton) findViewById(R.id.imageButton_flag_back);
		tv_title = (TextView) findViewById(R.id.textView_flag_title);
		lv_flag = (ListView) findViewById(R.id.listView_flag);
		tv_empty = (TextView) findViewById(R.id.textView_flag_empty);
		tv_title.setText(getTitleText());
		tv_empty.setText(getEmptyText());
	}

	private void initDatas() {
		// A new loader is made on each reload, paired with the task started just after it.
		loader = new ProgressDialogLoader(this);
		loader.showProgressDialog();
		new FlagAsyncTask().execute();
	}

	private void initClick() {
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_flag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("customerId", SydalorApp.getCustomerId());
				map.put("subjectId", SydalorApp.getSubjectId());
				map.put("type", getType());
				map.put("knowledge", knowledges.get(position).get("knowledge"));
				new FlagAnalysisAsyncTask(ExamErrorActivity.this, map).execute();
			}
		});
	}

	/**
	 * 获取按知识点分组的试题数（网络操作）
	 */
	class FlagAsyncTask extends
			AsyncTask<String, Void, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("subjectId", SydalorApp.getSubjectId());
			data.put("type", getType());
			String result = RequestUrl.sendData("exam/getFlagKnowledges.do", data);
			if (result == null) {
				return null;
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			ReturnData returnData = ParseJsonUtils.parseJson(result);
			// A reply without data becomes an empty list, which shows the empty text rather than
			// the network toast.
			if (returnData.getData() == null) {
				return list;
			}
			try {
				JSONArray array = new JSONArray(returnData.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("knowledge", object.optString("knowledge"));
					// optString gives "" for a missing key, and the count gets a suffix, so 3
					// shows as "3 道".
					map.put("count", object.optString("count") + " 道");
					list.add(map);
				}
			} catch (JSONException e) {
				// On a JSON error, the rows parsed before it are still returned.
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(ExamErrorActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			} else {
				knowledges = result;
				SimpleAdapter adapter = new SimpleAdapter(
						ExamErrorActivity.this, knowledges,
						R.layout.listview_item_flag, new String[] {
								"knowledge", "count" }, new int[] {
								R.id.textView_flag_item_knowledge,
								R.id.textView_flag_item_count });
				// The adapter is set even for an empty list, so stale rows from an earlier load
				// are replaced.
				lv_flag.setAdapter(adapter);
				if (result.size() == 0) {
					lv_flag.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
				} else {
					lv_flag.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
				}
			}
			// Dismissed on both paths, after the list or the toast is shown.
			loader.dismissProgressDialog();
		}
	}
}
