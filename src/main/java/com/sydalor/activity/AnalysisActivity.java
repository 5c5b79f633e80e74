/*
 * Shows a pager of answer-analysis pages for one exam result, built either from JSON passed in the
 * "Data" extra or from the server reply to AnalysisAsyncTask, and lets the user favourite, remove
 * or report the current question. initAssignment is where the pages are built: it filters the
 * loaded items into infos by the "ErrorFilter" or "KnowledgeFilter" extra, creates one
 * FragmentAnalysisViewPager per item, fills the static mark map from each item's mark id and
 * installs a new pager adapter. The page-change listener keeps currentExamQuestionId and
 * currentMark in step with the selected page. The favourite and delete tasks capture those values
 * when they are created, so a later swipe does not change which question a request targets.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.AnalysisData;
import com.sydalor.data.AnalysisDataInfo;
import com.sydalor.data.QuestionsDataType;
import com.sydalor.data.ReturnData;
import com.sydalor.fragment.FragmentAnalysisViewPager;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseFragmentActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisActivity extends BaseFragmentActivity {

	private Intent intent;

	private ImageButton ib_Correction, ib_Block, ib_Flag, ib_Back;
	private TextView tv_title, tv_delete, tv_flag;

	private LinearLayout layoutToolbar;

	private ViewPager viewPager;
	private AnalysisMainViewPagerAdapter pagerAdapter;
	private List<FragmentAnalysisViewPager> fragments;
	/**
	 * 解析数据，题目及回答情况
	 */
	private AnalysisData analysisData;
	/**
	 * 题目及回答情况
	 */
	private List<AnalysisDataInfo> infos;
	private List<QuestionsDataType> types;

	private ProgressDialogLoader loader;

	private String resultId, customerId, subjectId;
	/**
	 * 当前试题ID
	 */
	private String currentExamQuestionId, currentMark;
	/**
	 * 收藏标记（用于确定是否收藏过该试题）
	 */
	private static Map<String, String> mark;

	/**
	 * 是否为移除后跳转传递值
	 */
	private int deletePosition;
	/**
	 * 删除的时候判断是否刷新
	 */
	private boolean isDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复已保存的Fragment状态
		if (savedInstanceState != null) {
			// This is the key under which the support FragmentActivity keeps its fragment state.
			// Removing it before super.onCreate stops the old pages from being recreated, because
			// initAssignment builds them again from the data.
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);

		}
		// The order matters: initViews must run before initDatas, because initAssignment writes to
		// ib_Flag, tv_flag and viewPager.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analysis);
		initViews();
		initDatas();
		initClick();

	}

	@SuppressWarnings("unchecked")
	private void initViews() {

		viewPager = (ViewPager) findViewById(R.id.vPager_analysis_content);

		layoutToolbar = (LinearLayout) findViewById(R.id.analysis_toolbar_layout);

		ib_Back = (ImageButton) findViewById(R.id.imageButton_analysis_back);
		tv_title = (TextView) findViewById(R.id.textView_analysis_title);

		ib_Correction = (ImageButton) findViewById(R.id.imageButton_analysis_correction);
		ib_Block = (ImageButton) findViewById(R.id.imagebutton_analysis_answer_sheet);
		ib_Flag = (ImageButton) findViewById(R.id.imagebutton_analysis_flag);

		tv_flag = (TextView) findViewById(R.id.textview_analysis_flag);

		// The remove row is shown only when the screen was opened with an ErrorFilter, so
		// DeleteErrorAsyncTask can only be started from a filtered list.
		String ErrorFilter = getIntent().getStringExtra("ErrorFilter");
		if (ErrorFilter == null) {
			findViewById(R.id.layout_analysis_delete)
					.setVisibility(View.GONE);
		}

	}

	private void initDatas() {
		tv_title.setText("解析");

		// The loader is created before the branch because initAssignment dismisses it on both
		// paths. The three ids read next are the request parameters that AnalysisAsyncTask sends.
		loader = new ProgressDialogLoader(this);
		resultId = SydalorApp.getPaperResultId();
		customerId = SydalorApp.getCustomerId();
		subjectId = SydalorApp.getSubjectId();

		String AnalysisDataString = getIntent().getStringExtra("Data");
		// ===========有传入数据：直接加载数据显示=========
		if (AnalysisDataString != null) {

			analysisData = JsonUtils.getObject(AnalysisDataString,
					AnalysisData.class);
			// isDelete is still false here, so the deletePosition of 0 removes nothing.
			initAssignment(analysisData, "", 0);
			// ==========无传入数据：向后台请求数据，再加载数据显示==========
		} else {
			loader.showProgressDialog();
			new AnalysisAsyncTask().execute();
		}
	}

	public void initClick() {
		ib_Back.setOnClickListener(new ClickListener());
		findViewById(R.id.layout_analysis_card).setOnClickListener(
				new ClickListener());
		findViewById(R.id.layout_analysis_fav).setOnClickListener(
				new ClickListener());
		findViewById(R.id.layout_analysis_correction)
				.setOnClickListener(new ClickListener());

		findViewById(R.id.layout_analysis_delete).setOnClickListener(
				new ClickListener());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The pager position indexes fragments directly, because the adapter's getItem
				// returns fragments.get(position).
				currentExamQuestionId = fragments.get(position).getInfo()
						.getExamQuestionId();
				// If the id is missing, currentMark is null. "-1".equals(null) is false, so the
				// favourited icon is shown.
				currentMark = mark.get(currentExamQuestionId);

				if ("-1".equals(currentMark)) {
					ib_Flag.setImageResource(R.drawable.nav_fav);
					tv_flag.setText("未收藏");
				} else {
					ib_Flag.setImageResource(R.drawable.nav_favy);
					tv_flag.setText("已收藏");
				}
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
	 * 加载数据
	 * 
	 * @param analysisData
	 */
	private void initAssignment(AnalysisData analysisData, String filter,
			int deletePosition) {

		// A new list replaces the old one on every rebuild. The adapter reads this field, so
		// getCount follows the latest build.
		fragments = new ArrayList<FragmentAnalysisViewPager>();
		List<AnalysisDataInfo> AllInfos = analysisData.getData();
		// On a delete, deletePosition indexes the current filtered pages. The same object is also
		// taken out of the full list, so filtering that list again does not bring the removed
		// question back.
		if (isDelete) {
			AnalysisDataInfo removed = infos.remove(deletePosition);
			if (AllInfos != null) {
				AllInfos.remove(removed);
			}
			// The flag is reset so that a later rebuild does not remove another item.
			isDelete = false;
		}
		
		// With null or empty data, no pages or adapter are built and only the progress dialog is
		// dismissed.
		if (AllInfos != null && AllInfos.size() > 0) {
				currentExamQuestionId = AllInfos.get(0)
						.getExamQuestionId();
				// The map is rebuilt on each call. Because it is static, every instance of this
				// activity shares it.
				mark = new HashMap<String, String>();
			
			int sum = AllInfos.size();
			Intent intent = getIntent();
			String KnowledgeFilter = intent
					.getStringExtra("KnowledgeFilter");
			// 错题筛选
			String ErrorFilter = intent.getStringExtra("ErrorFilter");

			// ErrorFilter is checked before KnowledgeFilter, so when both extras are set only the
			// result filter applies.
			if (KnowledgeFilter == null && ErrorFilter == null) {
				infos = AllInfos;
				for (int i = 0; i < sum; i++) {
					fragments.add(new FragmentAnalysisViewPager(this, infos
							.get(i), i + 1, sum));
					mark.put(infos.get(i).getExamQuestionId(), infos
							.get(i).getMarkId());
				}
			} else {
				infos = new ArrayList<AnalysisDataInfo>();

				if (ErrorFilter != null) {
					for (int i = 0; i < sum; i++) {
						// equals is called on the item's result, so every item is expected to
						// carry a non-null result here. The same holds for getKnowledge below.
						if (AllInfos.get(i).getResult()
								.equals(ErrorFilter)) {
							infos.add(AllInfos.get(i));
						}
					}
				} else if (KnowledgeFilter != null) {
					for (int i = 0; i < sum; i++) {
						if (AllInfos.get(i).getKnowledge()
								.equals(KnowledgeFilter)) {
							infos.add(AllInfos.get(i));
						}
					}
				} else {
					// This branch is not reached, because the enclosing condition guarantees that
					// at least one filter is non-null.
					assert false : "断言失败";
				}

				// Page numbers count only the filtered items. For example, 3 matching questions
				// out of 10 give pages 1 of 3, 2 of 3 and 3 of 3.
				int screenSum = infos.size();
				for (int i = 0; i < screenSum; i++) {
					fragments.add(new FragmentAnalysisViewPager(this, infos
							.get(i), i + 1, screenSum));
					mark.put(infos.get(i).getExamQuestionId(), infos
							.get(i).getMarkId());
				}
			}
			// A filter that matches nothing leaves fragments empty, and the toolbar flag then
			// keeps its previous state.
			if (fragments != null && fragments.size() > 0) {
				currentExamQuestionId = fragments.get(0).getInfo()
						.getExamQuestionId();
				currentMark = mark.get(currentExamQuestionId);

				if ("-1".equals(currentMark)) {
					ib_Flag.setImageResource(R.drawable.nav_fav);
					tv_flag.setText("未收藏");
				} else {
					ib_Flag.setImageResource(R.drawable.nav_favy);
					tv_flag.setText("已收藏");
				}
			}

			// A new adapter is installed on each rebuild. Together with POSITION_NONE and the
			// empty restoreState, this keeps old pages from surviving into the new list.
			pagerAdapter = new AnalysisMainViewPagerAdapter(
					getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// Up to two pages on each side of the current one are kept alive.
			viewPager.setOffscreenPageLimit(2);
		}
		loader.dismissProgressDialog();
	}

	/**
	 * 显示答题卡
	 */
	private void showAnswerSheet(final View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.answersheet, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		contentView.findViewById(R.id.imageview_answersheet_close)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		// The answersheet layout is shared, and its button is hidden on this screen.
		contentView.findViewById(R.id.button_answersheet).setVisibility(
				View.GONE);

		GridView gridView = (GridView) contentView
				.findViewById(R.id.gridview_answersheet);
		// The grid is built from infos, so a cell's position equals the pager position of the same
		// question.
		AnalysisGridViewAdapter adapter = new AnalysisGridViewAdapter(infos,
				types);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Selecting the page that is already current is skipped.
				if (viewPager.getCurrentItem() != position) {
					viewPager.setCurrentItem(position);
				}

				mPopupWindow.dismiss();
			}
		});

		// 控制键盘是否可以获得焦点
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setFocusable(true);

		Display display = getWindowManager().getDefaultDisplay();

		int[] viewLocation = new int[2];
		v.getLocationOnScreen(viewLocation);

		Point size = new Point();

		display.getSize(size);
		int ScreenHeight = size.y;

		// The popup runs from the top of the tapped view to the bottom of the screen. For example,
		// on a 1920 px screen with the view at y 200, the height is 1720. The y offset of minus
		// the view height then lifts the popup's top edge from the view's bottom to its top.
		mPopupWindow.setHeight(ScreenHeight - viewLocation[1]);
		mPopupWindow.showAsDropDown(v, 0, -v.getHeight());

	}

	/**
	 * 删除数据
	 * 
	 */
	public class DeleteErrorAsyncTask extends
			AsyncTask<String, Void, ReturnData> {

		// The question and page shown when 移除 was tapped.
		private final String examQuestionId = currentExamQuestionId;
		/**
		 * Both fields are read on the UI thread when the task is created, so they record the page
		 * that was showing at the tap.
		 */
		private final int position = viewPager.getCurrentItem();

		@Override
		protected ReturnData doInBackground(String... params) {
			// This assignment writes the outer customerId from the background thread.
			customerId = SydalorApp.getCustomerId();

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("examQuestionId", examQuestionId);

			String result = RequestUrl.sendData(
					"customer/removeCustomerCorrect.do", data);

			// A null reply text gives a null result, and onPostExecute then does nothing.
			return result != null ? ParseJsonUtils.parseJson(result) : null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			// The list is changed only when the parsed reply is non-null and its getC() value is
			// 200.
			if (result != null && result.getC() == 200) {
				// The page of the tap is removed and its index re-selected after the rebuild. If the
				// last page was removed, ViewPager clamps the index to the new last page. For
				// example, removing index 4 of 5 lands on index 3.
				deletePosition = position;
				// The rebuild removes the item at deletePosition from infos and then recreates
				// every page.
				if (infos.size() > 0) {
					isDelete = true;
					initAssignment(analysisData, "", deletePosition);
					if (infos.size() > 0) {
						viewPager.setCurrentItem(deletePosition);
						Toast.makeText(AnalysisActivity.this, "移除成功",
								Toast.LENGTH_SHORT).show();
					}
				} 

				// The activity closes when the removal has emptied the filtered list.
				if (infos.size() <= 0)
					finish();

			}
		}
	}

	/**
	 * 收藏 OR 取消收藏
	 * 
	 * @param mark
	 *            收藏（1） OR 取消收藏（-1）
	 */
	public class FlagAsyncTask extends AsyncTask<Object, Object, ReturnData> {

		/**
		 * These fields hide the outer fields of the same names. Here mark is the requested new
		 * state, "1" to favourite or "-1" to remove the favourite.
		 */
		private String mark, customerId, subjectId;
		/**
		 * The question id is captured when the task is created on the UI thread, before any later
		 * page swipe.
		 */
		private final String examQuestionId = currentExamQuestionId;

		public FlagAsyncTask(String mark) {
			this.mark = mark;
		}

		@Override
		protected ReturnData doInBackground(Object... params) {

			// resultId is stored in the outer field but is not sent with this request.
			resultId = SydalorApp.getPaperResultId();
			customerId = SydalorApp.getCustomerId();
			subjectId = SydalorApp.getSubjectId();

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("examQuestionId", examQuestionId);
			data.put("mark", mark);
			data.put("subjectId", subjectId);

			String result = RequestUrl.sendData("exam/markQuestions.do", data);

			return result != null ? ParseJsonUtils.parseJson(result) : null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			// The local mark and icon were switched before this request was sent. When it fails
			// they are switched back.
			if (result == null || result.getC() != 200) {
				// The state before the tap is the opposite of the requested one. For example, a
				// failed "1" request restores "-1".
				String old = "-1".equals(mark) ? "1" : "-1";
				AnalysisActivity.mark.put(examQuestionId, old);
				// The toolbar is reverted only if the user is still on the same question. The map
				// entry is reverted in every case.
				if (examQuestionId.equals(currentExamQuestionId)) {
					currentMark = old;
					ib_Flag.setImageResource("-1".equals(old) ? R.drawable.nav_fav : R.drawable.nav_favy);
					tv_flag.setText("-1".equals(old) ? "未收藏" : "已收藏");
				}
			}

		}

	}

	/**
	 * 加载考试解析数据
	 * 
	 */
	public class AnalysisAsyncTask extends
			AsyncTask<String, Object, AnalysisData> {

		@Override
		protected AnalysisData doInBackground(String... params) {

			Map<String, Object> data = new HashMap<String, Object>();
			// These values were read from SydalorApp in initDatas before the task started.
			data.put("resultId", resultId);
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);

			String result = RequestUrl.sendData("exam/examQuestionAnalysis.do",
					data);
			return result != null ? JsonUtils.getObject(result,
					AnalysisData.class) : null;
		}

		@Override
		protected void onPostExecute(AnalysisData result) {
			super.onPostExecute(result);
			// A null result skips the rebuild; the dialog is dismissed either way.
			if (result != null) {
				analysisData = result;
				// Passing result keeps analysisData and the built pages on the same object, which
				// a later delete relies on.
				initAssignment(result, "", 0);
			}
			loader.dismissProgressDialog();

		}
	}

	/**
	 * Every clickable view gets its own instance, and onClick dispatches on the view id.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_analysis_back:
				finish();
				break;

			case R.id.layout_analysis_card:
				showAnswerSheet(v);
				break;

			case R.id.layout_analysis_fav:
				// A null currentMark takes the else branch, so the tap sends "-1".
				if ("-1".equals(currentMark)) {
					currentMark = "1";
					mark.put(currentExamQuestionId, "1");

					ib_Flag.setImageResource(R.drawable.nav_favy);
					tv_flag.setText("已收藏");

					// The map and icon are switched before the request is sent. FlagAsyncTask
					// switches them back if the request fails.
					new FlagAsyncTask("1").execute();
				} else {
					currentMark = "-1";
					mark.put(currentExamQuestionId, "-1");

					ib_Flag.setImageResource(R.drawable.nav_fav);
					tv_flag.setText("未收藏");

					new FlagAsyncTask("-1").execute();
				}

				break;

			case R.id.layout_analysis_delete:
				// No progress dialog is shown. The task takes the current page and question when
				// it is constructed.
				new DeleteErrorAsyncTask().execute();
				break;

			case R.id.layout_analysis_correction:
				// The question id is handed over through SydalorApp rather than as an intent
				// extra.
				SydalorApp.setExamQuestionId(currentExamQuestionId);
				intent = new Intent(AnalysisActivity.this, CorrectionActivity.class);
				startActivity(intent);
				break;
			}

		}

	}

	/**
	 * -----------------------------------------内部类start------------------------------
	 * --------------------
	 */

	/**
	 * viewPager适配器
	 * 
	 */
	class AnalysisMainViewPagerAdapter extends FragmentStatePagerAdapter {

		public AnalysisMainViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The same fragment instances kept in fragments are returned, not new ones.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * The pages are rebuilt from the data, so the pager does not take back the saved pages.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as gone, so the pager never reuses a page across a change in
			// the data.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}

	class AnalysisGridViewAdapter extends BaseAdapter {

		class GridAnalysisItem {
			public String id;
			public int typeId;
			public String result;
		}

		List<AnalysisDataInfo> infos;

		public AnalysisGridViewAdapter(List<AnalysisDataInfo> infos,
				List<QuestionsDataType> types) {
			// The adapter holds the list passed in, so the grid shows infos as it was when the
			// popup opened.
			this.infos = infos;
		}

		@Override
		public int getCount() {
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
			ViewHolder gridViewHolder;
			// Views are recycled: a new cell is inflated only when convertView is null, and
			// otherwise its holder is read back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(AnalysisActivity.this)
						.inflate(R.layout.griditem_card, null);

				gridViewHolder = new ViewHolder();
				gridViewHolder.iv_block = (ImageView) convertView
						.findViewById(R.id.button_gridview_card);
				gridViewHolder.tv_number = (TextView) convertView
						.findViewById(R.id.textView_gridview_cardnum);
				convertView.setTag(gridViewHolder);

			} else {
				gridViewHolder = (ViewHolder) convertView.getTag();
			}

			// The number shown is position plus one, so the cell at position 0 shows 1.
			List<Integer> listNumber = new ArrayList<Integer>();// 显示数字的集和
			// 生成数字的个数，就是上面集合的长度
			for (int i = 0; i < infos.size(); i++) {
				listNumber.add(i + 1);
			}

			// 按答题结果设置图标和文字颜色
			if (infos.get(position).getResult().equals("Right")) {
				gridViewHolder.iv_block
						.setImageResource(R.drawable.answer_btn_right);
				gridViewHolder.tv_number.setTextColor(Color.WHITE);
			} else if (infos.get(position).getResult().equals("Error")) {
				gridViewHolder.iv_block
						.setImageResource(R.drawable.answer_btn_wrong);
				gridViewHolder.tv_number.setTextColor(Color.WHITE);
			} else {
				// Any result other than "Right" or "Error" falls through to here and gets the
				// initial icon with blue text.
				gridViewHolder.iv_block
						.setImageResource(R.drawable.answer_btn_init);
				gridViewHolder.tv_number.setTextColor(getResources().getColor(
						R.color.blue));
			}
			// 设置GridView的每个item显示的内容
			gridViewHolder.tv_number.setText(listNumber.get(position)
					.toString());

			return convertView;
		}

		class ViewHolder {
			public ImageView iv_block;
			public TextView tv_number;
		}

		public class HeaderViewHolder {
			public TextView mTextView;
		}

	}

	/**
	 * -----------------------------------------内部类end--------------------------
	 * ------------------------
	 */

	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		// finish is called before the default back handling, so the activity closes even if the
		// back stack holds other entries.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
