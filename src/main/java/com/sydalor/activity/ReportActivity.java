/*
 * Shows an exam result report by fetching the result from the server and filling the score views,
 * the submission time, the time spent and one row per knowledge point. onCreate binds the views,
 * shows a progress dialog, starts GradeMainAsyncTask and then attaches the click handlers. The
 * task posts the result id and customer id held in SydalorApp to exam/getExamResultData.do. Its
 * onPostExecute fills the screen and closes the dialog. The buttons and the knowledge rows each
 * open AnalysisActivity, with no filter, with the "ErrorFilter" extra, or with a "KnowledgeFilter"
 * naming that row's knowledge point.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.GradeData;
import com.sydalor.data.GradeDataKnowledges;
import com.sydalor.data.GradeDataPaper;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.GradeItem;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ReportActivity extends BaseActivity {

	private ImageButton ib_back;
	private TextView textview_score_head, textview_score_value, textview_score_total, tv_paper_time,
			tv_answer_time;
	private LinearLayout layoutKnowledge;
	private Button bt_all_analysis, bt_analysis;

	/**
	 * Shared by every click handler in this class, each of which overwrites it just before
	 * starting AnalysisActivity, so it carries nothing from one click to the next.
	 */
	private Intent intent;
	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		initViews();
		initDatas();
		initClick();

	}

	private void initViews() {
		ib_back = (ImageButton) findViewById(R.id.imageButton_grade_back);
		textview_score_head = (TextView) findViewById(R.id.textview_score_head);
		textview_score_value = (TextView) findViewById(R.id.textview_score_value);
		textview_score_total = (TextView) findViewById(R.id.textview_score_total);
		tv_paper_time = (TextView) findViewById(R.id.textView_grade_paper_time);
		tv_answer_time = (TextView) findViewById(R.id.textView_grade_answer_time);
		layoutKnowledge = (LinearLayout) findViewById(R.id.layout_grade_item);
		bt_all_analysis = (Button) findViewById(R.id.button_grade_all_analysis);
		bt_analysis = (Button) findViewById(R.id.button_grade_analysis);

	}

	private void initDatas() {
		loader = new ProgressDialogLoader(ReportActivity.this);
		// This dialog is dismissed only at the end of GradeMainAsyncTask.onPostExecute, so it
		// stays up for the whole request.
		loader.showProgressDialog();

		new GradeMainAsyncTask().execute("exam/getExamResultData.do");

	}

	private void initClick() {
		ClickListener clickListener = new ClickListener();
		ib_back.setOnClickListener(clickListener);
		bt_all_analysis.setOnClickListener(clickListener);
		bt_analysis.setOnClickListener(clickListener);
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_grade_back:
				finish();
				break;
			case R.id.button_grade_all_analysis:
				intent = new Intent(ReportActivity.this, AnalysisActivity.class);
				startActivity(intent);
				break;
			case R.id.button_grade_analysis:
				intent = new Intent(ReportActivity.this, AnalysisActivity.class);
				intent.putExtra("ErrorFilter", "Error");
				startActivity(intent);
				break;
			default:
				break;
			}

		}

	}

	class GradeMainAsyncTask extends AsyncTask<String, Void, GradeData> {
		private String resultId;
		private String customerId;

		/**
		 * The ids are read when the task is constructed on the UI thread in initDatas, so the
		 * request uses whatever SydalorApp holds at that moment.
		 */
		public GradeMainAsyncTask() {
			resultId = SydalorApp.getPaperResultId();
			customerId = SydalorApp.getCustomerId();
		}

		@Override
		protected GradeData doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("resultId", resultId);
			data.put("customerId", customerId);
			// A null response skips parsing, and the task returns null to onPostExecute.
			String result = RequestUrl.sendData(params[0], data);
			GradeData object = null;
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				object = JsonUtils.getObject(resultData, GradeData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(GradeData result) {
			final List<GradeDataKnowledges> knowledges;
			if (result != null) {
				GradeDataPaper paper = result.getPaper();
				// The grade display type picks the headline: the section and scroll types show
				// correct answers over total questions, while the topic and pay types show the
				// score with the paper total and the pass mark. Any other type leaves these three
				// views as the layout defines them.
				if (SydalorApp.getShowGradeType().equals("TYPE_SECTION") || SydalorApp.getShowGradeType().equals("TYPE_SCROLL")) {
					textview_score_head.setText("答对");
					textview_score_value.setText(paper.getRightNum());
					textview_score_total.setText("道/" + paper.getTotalNum() + "道");
				} else if (SydalorApp.getShowGradeType().equals("TYPE_TOPIC") || SydalorApp.getShowGradeType().equals("TYPE_PAY")) {
					textview_score_head.setText("总分"
							+ paper.getPaperScore() + "分, " + paper.getPassScore() + "分及格");
					textview_score_value.setText(paper.getScore());
					textview_score_total.setText("分");
				}
				tv_paper_time.setText("交卷时间: " + DateFormat(paper.getEndDate()));

				// Integer division truncates the value, so 150 gives 2 and 45 gives 0. Because 0
				// is shown as 1 minute, the screen never shows zero minutes.
				Integer time = Integer.valueOf(paper.getRealTime()).intValue() / 60;
				if (time < 1) {
					tv_answer_time.setText("答题用时: 1分钟");
				} else {
					tv_answer_time.setText("答题用时: " + time + "分钟");
				}

				knowledges = result.getKnowledges();
				// Each knowledge point becomes a full-width GradeItem appended to layoutKnowledge
				// in list order.
				for (int i = 0; i < knowledges.size(); i++) {
					GradeItem gradeItem = new GradeItem(ReportActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					gradeItem.setLayoutParams(params);
					gradeItem.setTitle(knowledges.get(i).getKnowledge());
					gradeItem.setDetails(knowledges.get(i).getRightNum(), knowledges.get(i).getTotalNum());

					// The anonymous listener can only capture a final local, so the loop index is
					// copied here. knowledges is declared final for the same reason.
					final int number = i;
					gradeItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent = new Intent(ReportActivity.this, AnalysisActivity.class);
							intent.putExtra("KnowledgeFilter", knowledges.get(number).getKnowledge());
							startActivity(intent);
						}
					});
					layoutKnowledge.addView(gradeItem);
				}
			}
			// Runs whether or not the request succeeded, so the dialog always closes. After a
			// failed request the views keep their layout defaults.
			loader.dismissProgressDialog();
		}

	}

	/**
	 * The string is parsed as epoch milliseconds, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private String DateFormat(String date) {
		long time = Long.valueOf(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");// 设置日期格式
		// The zone is fixed at GMT+08:00 instead of the device zone, so every device shows the
		// same wall-clock time.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));// 设置北京时间
		return sdf.format(time);// 获取新的时间
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
