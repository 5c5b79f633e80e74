/*
 * Runs one exam session. initDatas resets the shared answer map, records the start time and starts
 * ExamQuestionsAsyncTask, whose parameters depend on the questions type. The loaded list builds
 * one page fragment per question in a ViewPager, and page changes keep the global exam question id
 * in step with the visible question, which CorrectionActivity reads. The answer sheet popup shows
 * answered state from questionsAnswerMap and lets the user jump to a question or submit.
 * Submitting sends every answer in page order with the elapsed seconds, and a 200 reply stores the
 * result id and grade type before opening ReportActivity.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionsDataInfo;
import com.sydalor.data.ReturnData;
import com.sydalor.fragment.FragmentExamViewPager;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NoContentDialog;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseFragmentActivity;
import com.sydalor.utils.ParseJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试：按 SydalorApp.getQuestionsType() 加载试卷（1 章节练习，2 历年真题，3 智能组卷，4 考前押题），
 * 每页一题，答题卡，交卷后打开成绩报告
 */
public class ExamActivity extends BaseFragmentActivity {

	/**
	 * 试题ID → 答案，每次考试新建
	 */
	public static Map<String, String> questionsAnswerMap = new HashMap<String, String>();
	/**
	 * 正在进行的考试的ViewPager，NextPage()用它翻页
	 */
	private static ViewPager examViewPager;

	/**
	 * Indexed by questionsType - 1; initDatas sets the title only when the type is 1 to 4.
	 */
	private static final String[] TITLES = { "章节练习", "历年真题", "智能组卷", "考前押题" };
	/**
	 * 成绩显示类型，下标为 questionsType - 1：1章节 2真题 3智能组卷 4押题
	 */
	static final String[] GRADE_TYPES = { "TYPE_SECTION", "TYPE_TOPIC",
			"TYPE_SCROLL", "TYPE_PAY" };

	private ImageButton ib_back, ib_more;
	private Button bt_answerSheet;
	private TextView tv_title;
	private ViewPager viewPager;

	private List<QuestionsDataInfo> infos = new ArrayList<QuestionsDataInfo>();
	/**
	 * One fragment per question, created up front in initAssignment and handed out by the pager
	 * adapter. Page i is built with number i + 1 and the total count.
	 */
	private List<FragmentExamViewPager> fragments = new ArrayList<FragmentExamViewPager>();

	private ProgressDialogLoader loader;
	private PopupWindow answerSheetWindow;
	/**
	 * Read once from SydalorApp in initDatas and used for the load request, the submit parameters
	 * and the grade type index.
	 */
	private int questionsType;
	/**
	 * 开始考试的时间（毫秒）
	 */
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复已保存的Fragment状态：试题页由重新加载的试题生成
		if (savedInstanceState != null) {
			// The support FragmentActivity reads this key in super.onCreate, so it must be removed
			// before that call to stop old page fragments from being recreated.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam);

		initViews();
		initDatas();
		initClick();
	}

	private void initViews() {
		ib_back = (ImageButton) findViewById(R.id.imageButton_exam_back);
		tv_title = (TextView) findViewById(R.id.textView_exam_title);
		bt_answerSheet = (Button) findViewById(R.id.button_exam_answersheet);
		ib_more = (ImageButton) findViewById(R.id.imageButton_exam_more);
		viewPager = (ViewPager) findViewById(R.id.vPager_exam_content);
		// Publishes this pager through the static field so that NextPage acts on the most recently
		// created exam screen.
		examViewPager = viewPager;
	}

	private void initDatas() {
		// A fresh map for each exam; this class only reads it afterwards, in the answer sheet and
		// in submit.
		questionsAnswerMap = new HashMap<String, String>();
		startTime = System.currentTimeMillis();
		questionsType = SydalorApp.getQuestionsType();
		if (questionsType >= 1 && questionsType <= 4) {
			tv_title.setText(TITLES[questionsType - 1]);
		}

		loader = new ProgressDialogLoader(this);
		loader.showProgressDialog();
		new ExamQuestionsAsyncTask().execute();
	}

	private void initClick() {
		ClickListener clickListener = new ClickListener();
		ib_back.setOnClickListener(clickListener);
		bt_answerSheet.setOnClickListener(clickListener);
		ib_more.setOnClickListener(clickListener);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 新的一页重新允许单选题自动翻页
				FragmentExamViewPager.setNextPage(true);
				// Keeps the current question id in step with the visible page, so a correction
				// report targets the question on screen.
				SydalorApp.setExamQuestionId(infos.get(position).getId());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 翻到正在进行的考试的下一页
	 */
	public static void NextPage() {
		// Moves one page forward from the current item. It depends on examViewPager having been
		// set by initViews.
		examViewPager.setCurrentItem(examViewPager.getCurrentItem() + 1);
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_exam_back:
				finish();
				break;
			case R.id.button_exam_answersheet:
				showAnswerSheet(v);
				break;
			case R.id.imageButton_exam_more:
				new MenuMore(ExamActivity.this).showPopupWindow(v);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 加载试题后填充ViewPager
	 */
	private void initAssignment(List<QuestionsDataInfo> list) {
		if (list == null || list.size() == 0) {
			// 关闭对话框时结束考试
			SydalorApp.setFinish(true);
			new NoContentDialog(this).showDialog("暂无试题");
			return;
		}
		// Replaces the empty initial list, so the answer sheet and submit work on the same loaded
		// questions the pages show.
		infos = list;
		int sum = infos.size();
		for (int i = 0; i < sum; i++) {
			fragments.add(new FragmentExamViewPager(this, infos.get(i), i + 1, sum));
		}
		viewPager.setAdapter(new ExamViewPagerAdapter(getSupportFragmentManager()));
		FragmentExamViewPager.setNextPage(true);
		// The pager does not report page 0 as selected when the adapter is set, so the first
		// question's id is stored here.
		SydalorApp.setExamQuestionId(infos.get(0).getId());
	}

	/**
	 * 显示答题卡
	 */
	private void showAnswerSheet(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.answersheet, null);
		// A focusable full-screen popup, so it takes key events and covers the exam while it is
		// open.
		answerSheetWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		contentView.findViewById(R.id.imageview_answersheet_close)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						answerSheetWindow.dismiss();
					}
				});

		contentView.findViewById(R.id.button_answersheet).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						answerSheetWindow.dismiss();
						submit();
					}
				});

		GridView gridView = (GridView) contentView
				.findViewById(R.id.gridview_answersheet);
		gridView.setAdapter(new ExamGridViewAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping cell n goes to page n, which is the question numbered n + 1 on the card.
				if (viewPager.getCurrentItem() != position) {
					viewPager.setCurrentItem(position);
				}
				answerSheetWindow.dismiss();
			}
		});

		// Without a background drawable, older platform versions do not dismiss a focusable
		// PopupWindow on a back press or an outside touch.
		answerSheetWindow.setBackgroundDrawable(new ColorDrawable());
		answerSheetWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 交卷
	 */
	private void submit() {
		// 按页序放入每道题的答案，未答为""
		JSONObject answers = new JSONObject();
		try {
			for (int i = 0; i < infos.size(); i++) {
				// Missing answers become "". With questions a and b, and only a answered as "B",
				// the payload is {"a":"B","b":""}.
				String answer = questionsAnswerMap.get(infos.get(i).getId());
				answers.put(infos.get(i).getId(), answer == null ? "" : answer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Whole seconds since initDatas: 95,400 ms elapsed gives realTime 95.
		long realTime = (System.currentTimeMillis() - startTime) / 1000;

		loader.showProgressDialog();
		new SubmitAsyncTask().execute(answers.toString(), String.valueOf(realTime));
	}

	/**
	 * 加载试题
	 */
	class ExamQuestionsAsyncTask extends
			AsyncTask<String, Void, List<QuestionsDataInfo>> {

		/**
		 * Set only when there was no response, so a reply with no questions still reaches
		 * initAssignment and shows the empty dialog instead of the network toast.
		 */
		private boolean networkError;

		@Override
		protected List<QuestionsDataInfo> doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("subjectId", SydalorApp.getSubjectId());
			data.put("questionsType", String.valueOf(questionsType));
			// Type 1 sends chapter and leaf ids, types 2 and 4 send a paper id, and type 3 sends
			// the scroll terms; other types send only the common fields.
			switch (questionsType) {
			case 1:
				data.put("chapterId", SydalorApp.getChapterId());
				data.put("leafId", SydalorApp.getLeafId());
				break;
			case 2:
			case 4:
				data.put("paperId", SydalorApp.getPaperId());
				break;
			case 3:
				data.put("scrollTerms", SydalorApp.getScrollTerms());
				break;
			default:
				break;
			}
			String result = RequestUrl.sendData("exam/getExamQuestions.do", data);
			if (result == null) {
				networkError = true;
				return null;
			}
			ReturnData returnData = ParseJsonUtils.parseJson(result);
			// Gson maps the data string straight to a list of QuestionsDataInfo. A null data
			// string gives a null list, which initAssignment treats as empty.
			return new Gson().fromJson(returnData.getData(),
					new TypeToken<List<QuestionsDataInfo>>() {
					}.getType());
		}

		@Override
		protected void onPostExecute(List<QuestionsDataInfo> result) {
			loader.dismissProgressDialog();
			if (networkError) {
				Toast.makeText(ExamActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			initAssignment(result);
		}
	}

	/**
	 * 提交答案，成功后打开成绩报告
	 */
	class SubmitAsyncTask extends AsyncTask<String, Void, ReturnData> {

		@Override
		protected ReturnData doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", SydalorApp.getCustomerId());
			data.put("subjectId", SydalorApp.getSubjectId());
			data.put("questionsType", String.valueOf(questionsType));
			// Every location field is sent whatever the type, along with the answers JSON and the
			// elapsed seconds from submit.
			data.put("paperId", SydalorApp.getPaperId());
			data.put("chapterId", SydalorApp.getChapterId());
			data.put("leafId", SydalorApp.getLeafId());
			data.put("answers", params[0]);
			data.put("realTime", params[1]);
			String result = RequestUrl.sendData("exam/submitExam.do", data);
			return result != null ? ParseJsonUtils.parseJson(result) : null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			loader.dismissProgressDialog();
			if (result == null) {
				Toast.makeText(ExamActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			} else if (result.getC() == 200) {
				String resultId = "";
				try {
					// optString yields "" when resultId is absent, and a JSON error leaves
					// resultId as "".
					resultId = new JSONObject(result.getData())
							.optString("resultId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SydalorApp.setPaperResultId(resultId);
				// Type 3, for example, selects GRADE_TYPES[2], "TYPE_SCROLL".
				SydalorApp.setShowGradeType(GRADE_TYPES[questionsType - 1]);
				// 做题数变了，各tab需要刷新
				SydalorApp.setAllTabsFlag();
				startActivity(new Intent(ExamActivity.this, ReportActivity.class));
				// Finishing here means that leaving the report does not return to the submitted
				// exam.
				finish();
			} else {
				Toast.makeText(ExamActivity.this, result.getM(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 试题ViewPager适配器
	 */
	class ExamViewPagerAdapter extends FragmentStatePagerAdapter {

		public ExamViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * The pages are rebuilt from the reloaded questions, so the pager does not take back the
		 * saved pages.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * 答题卡：已答的题与未答的题显示不同
	 */
	class ExamGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The card has one cell per loaded question, matching the pager's page count.
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated cells are reused through the ViewHolder tag, so every call resets both the
			// image and the text colour for the current answer state.
			if (convertView == null) {
				convertView = LayoutInflater.from(ExamActivity.this).inflate(
						R.layout.griditem_card, null);
				holder = new ViewHolder();
				holder.iv_block = (ImageView) convertView
						.findViewById(R.id.button_gridview_card);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.textView_gridview_cardnum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String answer = questionsAnswerMap.get(infos.get(position).getId());
			// An empty string counts as unanswered, the same value submit sends for unanswered
			// questions.
			if (answer != null && !answer.equals("")) {
				holder.iv_block.setImageResource(R.drawable.answer_btn_right);
				holder.tv_number.setTextColor(Color.WHITE);
			} else {
				holder.iv_block.setImageResource(R.drawable.answer_btn_init);
				holder.tv_number.setTextColor(getResources().getColor(
						R.color.blue));
			}
			holder.tv_number.setText(String.valueOf(position + 1));
			return convertView;
		}

		class ViewHolder {
			public ImageView iv_block;
			public TextView tv_number;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
