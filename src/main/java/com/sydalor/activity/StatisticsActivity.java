/*
 * Fetches practice statistics for the current customer and subject and shows them. onCreate finds
 * the views, shows a progress dialog and starts StatisticsAsyncTask. The task posts customerId and
 * subjectId and parses the reply's data as one JSON object. onPostExecute picks one of three
 * outcomes and then closes the dialog.
 */
package com.sydalor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 做题统计：当前科目的试卷数、做题数、答对数、正确率（服务器统计）
 */
public class StatisticsActivity extends BaseActivity {

	private ImageButton ib_back;
	/**
	 * Holds the four figures; this code only ever sets it and tv_empty visible and never hides
	 * them.
	 */
	private LinearLayout layoutContent;
	private TextView tv_paperNum, tv_questionNum, tv_rightNum, tv_rightRate,
			tv_empty;
	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		initViews();
		initDatas();
		initClick();
	}

	private void initViews() {
		ib_back = (ImageButton) findViewById(R.id.imageButton_statistics_back);
		layoutContent = (LinearLayout) findViewById(R.id.layout_statistics_content);
		tv_paperNum = (TextView) findViewById(R.id.textView_statistics_paperNum);
		tv_questionNum = (TextView) findViewById(R.id.textView_statistics_questionNum);
		tv_rightNum = (TextView) findViewById(R.id.textView_statistics_rightNum);
		tv_rightRate = (TextView) findViewById(R.id.textView_statistics_rightRate);
		tv_empty = (TextView) findViewById(R.id.textView_statistics_empty);
	}

	private void initDatas() {
		loader = new ProgressDialogLoader(this);
		loader.showProgressDialog();
		new StatisticsAsyncTask().execute();
	}

	private void initClick() {
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取统计数据（网络操作）
	 */
	class StatisticsAsyncTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("subjectId", SydalorApp.getSubjectId());
			String result = RequestUrl.sendData("exam/getStatistics.do", data);
			// Stays null for a missing reply, missing data or malformed JSON, and all three end as
			// the same network-error toast.
			JSONObject object = null;
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				if (returnData.getData() != null) {
					try {
						object = new JSONObject(returnData.getData());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(StatisticsActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result.optString("paperNum"))) {
				// Only a paperNum of exactly "0" shows the empty text; a missing key gives "" from
				// optString and falls through to the else branch.
				tv_empty.setVisibility(View.VISIBLE);
			} else {
				tv_paperNum.setText(result.optString("paperNum"));
				tv_questionNum.setText(result.optString("questionNum"));
				tv_rightNum.setText(result.optString("rightNum"));
				// rightRate is shown as sent with a percent sign added, e.g. "75" becomes "75%",
				// and nothing is rounded here.
				tv_rightRate.setText(result.optString("rightRate") + "%");
				layoutContent.setVisibility(View.VISIBLE);
			}
			// Dismissed after all three branches.
			loader.dismissProgressDialog();
		}
	}
}
