/*
 * Lists the user's past exams for the current subject and opens the grade report for a tapped
 * entry. onCreate finds the views, shows a progress dialog and starts HistoryAsyncTask. Its
 * background step posts customerId and subjectId and turns the returned JSON array into display
 * maps. onPostExecute then shows a network-error toast, the empty text, or the bound list. The
 * histories field is set only together with the adapter, so item clicks always find a matching
 * entry.
 */
package com.sydalor.activity;

import android.content.Intent;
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
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 考试记录：当前科目的考试成绩，点击查看成绩报告
 */
public class ExamHistoryActivity extends BaseActivity {

	private ImageButton ib_back;
	private ListView lv_history;
	private TextView tv_empty;
	private ProgressDialogLoader loader;
	/**
	 * Rows behind the list, each keyed by resultId, questionsType, paperTitle, date and score;
	 * null until a non-empty result arrives.
	 */
	private List<Map<String, String>> histories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		// initViews must run first because the task started in initDatas later touches lv_history
		// and tv_empty.
		initViews();
		initDatas();
		initClick();
	}

	private void initViews() {
		ib_back = (ImageButton) findViewById(R.id.imageButton_history_back);
		lv_history = (ListView) findViewById(R.id.listView_history);
		tv_empty = (TextView) findViewById(R.id.textView_history_empty);
	}

	private void initDatas() {
		loader = new ProgressDialogLoader(this);
		loader.showProgressDialog();
		new HistoryAsyncTask().execute();
	}

	private void initClick() {
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position matches the index in histories because the adapter is built over that
				// same list.
				Map<String, String> history = histories.get(position);
				SydalorApp.setPaperResultId(history.get("resultId"));
				// questionsType is one-based against GRADE_TYPES, so type "2" selects index 1.
				SydalorApp.setShowGradeType(ExamActivity.GRADE_TYPES[Integer
						.parseInt(history.get("questionsType")) - 1]);
				Intent intent = new Intent(ExamHistoryActivity.this,
						ReportActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取考试记录（网络操作）
	 */
	class HistoryAsyncTask extends
			AsyncTask<String, Void, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("subjectId", SydalorApp.getSubjectId());
			String result = RequestUrl.sendData("exam/getExamHistory.do", data);
			// A null reply becomes a network-error toast, which is different from an empty list.
			if (result == null) {
				return null;
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			ReturnData returnData = ParseJsonUtils.parseJson(result);
			// Missing data gives an empty list, which shows the empty-state text instead of an
			// error.
			if (returnData.getData() == null) {
				return list;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));// 与成绩报告一致，北京时间
			try {
				// The catch sits outside the loop, so a JSONException stops the loop but keeps the
				// rows already built.
				JSONArray array = new JSONArray(returnData.getData());
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					String type = object.optString("questionsType");
					map.put("resultId", object.optString("resultId"));
					map.put("questionsType", type);
					map.put("paperTitle", object.optString("paperTitle"));
					// endDate is epoch milliseconds as text; "0" would format as 1970-01-01 08:00
					// at this offset.
					map.put("date", sdf.format(Long.valueOf(object
							.optString("endDate"))));
					// 真题、押题显示分数，其余显示答对数
					if ("2".equals(type) || "4".equals(type)) {
						// Score types get a 分 suffix, e.g. "85" becomes "85分"; other types take
						// the else branch, e.g. 7 right of 10 gives "答对 7/10".
						map.put("score", object.optString("score") + "分");
					} else {
						map.put("score", "答对 " + object.optString("rightNum")
								+ "/" + object.optString("totalNum"));
					}
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(ExamHistoryActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			} else if (result.size() == 0) {
				lv_history.setVisibility(View.GONE);
				tv_empty.setVisibility(View.VISIBLE);
			} else {
				histories = result;
				// Keys and view ids pair by position: paperTitle to the title view, date to the
				// date view, score to the score view.
				SimpleAdapter adapter = new SimpleAdapter(
						ExamHistoryActivity.this, histories,
						R.layout.listview_item_history, new String[] {
								"paperTitle", "date", "score" }, new int[] {
								R.id.textView_history_item_title,
								R.id.textView_history_item_date,
								R.id.textView_history_item_score });
				lv_history.setAdapter(adapter);
			}
			// Runs after every branch, including the error and empty cases.
			loader.dismissProgressDialog();
		}
	}
}
