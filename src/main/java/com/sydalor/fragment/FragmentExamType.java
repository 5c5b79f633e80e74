/*
 * Builds the mock-exam setup screen. A background request fetches the question types for the
 * current subject and turns each into a pre-checked CheckBox, three per row, beside fixed
 * difficulty and error-count boxes. onResume triggers that load only when the app's tab-2 flag
 * asks for it. Each load first empties the type rows and the checkBoxs and linearLayouts lists
 * that the task then refills. When either generate button is clicked, the listener folds the
 * checked boxes into one underscore-separated terms string and stores it with question-type code 3
 * in SydalorApp. It then opens ExamActivity if the device reports a network connection.
 */
package com.sydalor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydalor.activity.ExamActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionBankScrollData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NetworkInfoUtils;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 做题-选择模考题型界面
 */
public class FragmentExamType extends Fragment {

	/**
	 * Inflated once and reused across onCreateView calls, so the type rows already built survive
	 * the fragment's view being detached and shown again.
	 */
	private View view;
	private Button btn_generate_quiz;// 快速组卷
	private Button button_generate_standard;// 标准组卷
	private Intent intent;
	/**
	 * One box per server question type, in server order, skipping the first entry; rebuilt by
	 * initDatas, filled by the async task and read by ClickListener.
	 */
	private List<CheckBox> checkBoxs;
	/**
	 * Horizontal rows holding three type boxes each; the task picks a row by (i - 1) / 3.
	 */
	private List<LinearLayout> linearLayouts;
	/**
	 * Server entries, each a map whose first key becomes a CheckBox tag and whose value becomes
	 * its label; index 0 is the "都选" entry and gets no box.
	 */
	private List<Map<String, String>> datas;
	private String subjectId;
	private CheckBox difficulty_checkBox1;// 难度(1-3)
	private CheckBox difficulty_checkBox2;
	private CheckBox difficulty_checkBox3;
	private CheckBox error_checkBox1;// 出错(1-2)
	private CheckBox error_checkBox2;
	private LinearLayout linearLayout_type_root;// 题型按钮的根布局

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup and listener wiring happen only on the first call; later calls
		// return the cached view with its rows intact.
		if (view == null) {
			SydalorApp.setTabFlag(2);
			view = inflater.inflate(R.layout.fragment_tixing, container, false);
			initViews();
			initOnClick();
		}
		// The cached view may still be attached to the container from an earlier call, and Android
		// will not add a child that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initOnClick() {
		ClickListener clickListener = new ClickListener();
		btn_generate_quiz.setOnClickListener(clickListener);
		button_generate_standard.setOnClickListener(clickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but initDatas rebuilds only when SydalorApp reports tab 2 as
		// needing an update.
		initDatas();
	}

	public void initDatas() {
		if(SydalorApp.isTabNeedUpdate(2)){
			// The flag is cleared before the request starts, so a resume during the load does not
			// start a second task or wipe the rows being filled.
			SydalorApp.clearTabFlag(2);
			checkBoxs = new ArrayList<CheckBox>();
			linearLayouts = new ArrayList<LinearLayout>();
			if(linearLayout_type_root != null){
				// Null only before onCreateView has run; old rows are removed so a new response
				// does not add a second set.
				linearLayout_type_root.removeAllViews();
			}
			new ScrollExamQuestionTypeAsyncTask().execute();
		}
	}


	/**
	 * Rounds to the nearest pixel: 10dp at density 1.5 gives 15.5, truncated to 15; at density 2.0
	 * it gives 20.5, truncated to 20.
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 初始化 控件
	 */
	private void initViews() {
		linearLayout_type_root = (LinearLayout) view.findViewById(R.id.linearLayout_type_root);
		btn_generate_quiz =  (Button) view.findViewById(R.id.button_generate_quiz);// 快速组卷
		button_generate_standard =  (Button) view.findViewById(R.id.button_generate_standard);// 标准组卷
		difficulty_checkBox1 = (CheckBox) view.findViewById(R.id.difficulty_checkBox_1);// 难度(1-3)
		difficulty_checkBox2 = (CheckBox) view.findViewById(R.id.difficulty_checkBox_2);
		difficulty_checkBox3 = (CheckBox) view.findViewById(R.id.difficulty_checkBox_3);
		error_checkBox1 = (CheckBox) view.findViewById(R.id.error_checkBox_1);//出错(1-2)
		error_checkBox2 = (CheckBox) view.findViewById(R.id.error_checkBox_2);
	}

	public class ScrollExamQuestionTypeAsyncTask extends
			AsyncTask<String, Void, QuestionBankScrollData> {

		@Override
		protected QuestionBankScrollData doInBackground(String... params) {
			QuestionBankScrollData obj = null;
			String result = null;

			// Read on the background thread when the request is made, and kept in the fragment
			// field.
			subjectId = SydalorApp.getSubjectId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("subjectId", subjectId);
			result = RequestUrl.sendData("exam/ExamQuestionType.do", data);
			// A null response leaves obj null, which onPostExecute reports with the network-error
			// toast.
			if (result != null) {
				obj = JsonUtils.getObject(result, QuestionBankScrollData.class);
			}
			return obj;
		}

		@Override
		protected void onPostExecute(final QuestionBankScrollData result) {
			super.onPostExecute(result);
			// 界面已关闭（Fragment已脱离Activity）时不再显示结果
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				datas = result.getData();// 保存单元数据

				// 分组布局
				int px = dip2px(getActivity(), 10f);
				LinearLayout.LayoutParams layoutParamGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
				layoutParamGroup.setMargins(px, px, px, px);
				// Ceiling of (size - 1) / 3, because index 0 gets no box: 5 entries give (4 + 2) /
				// 3 = 2 rows, and 1 or 0 entries give no rows.
				int n = ((datas.size() - 1) + 2) / 3;// 实际数据，3个切分一次；没有+1的原因是多了个“都选”
				for (int i = 0; i < n; i++) {
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout_type_root.addView(layout, layoutParamGroup);
					linearLayouts.add(layout);
				}
				
				LinearLayout.LayoutParams layoutParmCheckbox = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

				// 第1个标签是"都选"， 从第2个开始遍历
				for (int i = 1; i < datas.size(); i++) {
					Set<String> set = datas.get(i).keySet();
					Iterator<String> iter = set.iterator();
					// Only the first key the map's iterator yields is used; it is the id sent back
					// in the terms string.
					String key = iter.next();
					String value = datas.get(i).get(key);
					CheckBox checkBox = new CheckBox(getActivity());
					checkBox.setLayoutParams(layoutParmCheckbox);
					checkBox.setButtonDrawable(R.drawable.checkbox); 
					checkBox.setClickable(true);
					checkBox.setTag(key);//这一行是关键， setTag，设定一个可识别数据。用于checkbox按钮被选中后执行操作的辩定方式
					checkBox.setText(value);
					checkBox.setTextSize(16);
					// Every type starts checked, so by default all types are included.
					checkBox.setChecked(true);
					checkBox.setTextColor(getResources().getColor(R.color.text));
					checkBoxs.add(checkBox);
					// Example: entries 1, 2 and 3 go to row 0, entry 4 to row 1.
					int group = (i - 1) / 3; // 在第几个大布局里（0,1,2,...n），每个大布局里有3个CheckBox
					LinearLayout Layout = linearLayouts.get(group);
					Layout.addView(checkBox);
				}

				// 填充空view，每个大布局不能出现只有1个按钮的情况，会拉伸至全屏宽度，影响美观度
				n = datas.size();
				if (n > 1) {// 只有第1个是"全部"， 所以n大于1就要填空内容
					// Row holding the last real box: with 5 entries, (5 - 2) / 3 = 1.
					int group = (n - 1 - 1) / 3;  //第1个是“全部”项，所以这里要减去一个。
					LinearLayout Layout = linearLayouts.get(group);
					// Pads the last row to three. With 5 entries n goes 5, 6, 7, adding two
					// invisible boxes after the one real box in row 1. With 4 entries, 4 % 3 is
					// already 1, so nothing is added.
					while (n % 3 != 1) { // 3个一组，第1个“全部”项不计入
						CheckBox checkBox = new CheckBox(getActivity());
						checkBox.setLayoutParams(layoutParmCheckbox);
						checkBox.setButtonDrawable(R.drawable.checkbox);
						checkBox.setClickable(false);
						checkBox.setVisibility(View.INVISIBLE);//占位
						checkBox.setText("---");// 填充一个文字，不能为空，不然拉伸
						checkBox.setTextSize(16);
						checkBox.setChecked(true);
						checkBox.setTextColor(getResources().getColor(R.color.black));
						Layout.addView(checkBox);
						n++;
					}
				}
			} else {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 通过Tag标记知道那些按钮被选中，从而能区别对待
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each buffer holds ids, each followed by an underscore; a section becomes "0_" when
			// it stands for every choice.
			StringBuffer _TermsType = new StringBuffer();
			StringBuffer _TermsDifficulty = new StringBuffer();
			StringBuffer _TermsError = new StringBuffer();
			int chooise = 0;// 未被选中的按钮的个数
			for (int i = 0; i < checkBoxs.size(); i++) {
				if (checkBoxs.get(i).isChecked()) {// 被选中
					_TermsType.append(checkBoxs.get(i).getTag() + "_");
				} else {
					++chooise;
				}
			}
			// No type checked, including the case with no type boxes at all, gives "0_"; checking
			// every type instead lists each tag.
			if (chooise == checkBoxs.size()) {// 说明全部没有选，执行全被选中操作
				_TermsType.setLength(0);//清空Buffer内容
				_TermsType.append("0_");
			}

			chooise = 0;
			if (difficulty_checkBox1.isChecked()) {
				_TermsDifficulty.append("1_");
				++chooise;
			}
			if (difficulty_checkBox2.isChecked()) {
				_TermsDifficulty.append("2_");
				++chooise;
			}
			if (difficulty_checkBox3.isChecked()) {
				_TermsDifficulty.append("3_");
				++chooise;
			}
			// All three difficulties checked collapse to "0_"; none checked leaves the section
			// empty. The error section below works the same way with two boxes.
			if (chooise == 3) {
				_TermsDifficulty.setLength(0);
				_TermsDifficulty.append("0_");
			}

			chooise = 0;
			if (error_checkBox1.isChecked()) {
				_TermsError.append("1_");
				++chooise;
			}
			if (error_checkBox2.isChecked()) {
				_TermsError.append("2_");
				++chooise;
			}
			if (chooise == 2) {
				_TermsError.setLength(0);
				_TermsError.append("0_");
			}

			switch (v.getId()) {
			case R.id.button_generate_quiz:// 快速组卷
				// Terms are stored and the exam opened only if checkNetState reports a connection;
				// otherwise only a toast appears.
				if(NetworkInfoUtils.checkNetState(getActivity())){
					// Example: tags 3 and 5 checked, difficulties 1 and 2, both error boxes:
					// "3_5_" + "_" + "1_2_" + "_" + "0_" + "_" + 30 gives "3_5__1_2__0__30". The
					// last number is 30 here and 50 for the standard paper.
					SydalorApp.setScrollTerms(_TermsType.toString() + "_" + _TermsDifficulty.toString() + "_" + _TermsError.toString() + "_" + 30);
					SydalorApp.setQuestionsType(3);// 设定为模考题型
					intent = new Intent(getActivity(), ExamActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "操作失败暂无网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.button_generate_standard:// 标准组卷
				if(NetworkInfoUtils.checkNetState(getActivity())){
					SydalorApp.setScrollTerms(_TermsType.toString() + "_" + _TermsDifficulty.toString() + "_" + _TermsError.toString() + "_" + 50);
					SydalorApp.setQuestionsType(3);// 设定为模考题型
					intent = new Intent(getActivity(), ExamActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "操作失败暂无网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
