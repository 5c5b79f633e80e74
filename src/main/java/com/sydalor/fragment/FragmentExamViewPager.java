/*
 * Renders one exam question as a pager page and records the user's choice. The four-argument
 * constructor supplies the question data, its number and the total. onCreateView inflates the page
 * and finds the fixed views, and onActivityCreated then fills them. It shows a material stem when
 * the question has one and builds one option row per option for single- and multi-choice types.
 * Picks go into ExamActivity.questionsAnswerMap under the question id, so the activity reads
 * answers from that shared map rather than from the page. A static flag shared by every page lets
 * a single-choice pick call ExamActivity.NextPage once.
 */
package com.sydalor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydalor.activity.ExamActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionsDataInfo;
import com.sydalor.data.QuestionsDataOptions;
import com.sydalor.method.QuestionsViewPagerControl;
import com.sydalor.method.QuestionsViewPagerWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试ViewPager的item  fragment
 */

public class FragmentExamViewPager extends Fragment {

	/**
	 * Used to create the views built in code; set only by the four-argument constructor, like
	 * info, number and sum, all of which onActivityCreated reads.
	 */
	private Context context;
	private QuestionsDataInfo info;//当前题目数据
	private Integer number;//当前第几题
	private Integer sum;//共几题
	private List<QuestionsDataOptions> options;
	/**
	 * Static, so one value is shared by every page: once a single-choice click clears it, clicks
	 * on any page stop advancing until setNextPage(true) is called.
	 */
	private static boolean isNextPage = true;
	private Button isShow_bt;
	/**
	 * 1 while the material stem is shown, -1 while it is hidden; toggled by isShow_bt.
	 */
	private int isShow = 1;
	public View view;
	public LinearLayout answerLayout, layoutAnswer, layoutLine,
			layoutAskQuestion;//答案页面布局
	public TextView tv_sum,tv_number,tv_knowledge, tv_answer, tv_statistics,tv_type;//考试的考点、里面的答案、统计参考答案率、textview...
	public WebView wv_title,wv_analysis,wv_AskQuestion;//考试WebView
	public LinearLayout mLayoutGroup;//存放按钮的布局

	
	
	/**
	 * Constant names must match the type strings in the question data exactly, because
	 * onActivityCreated maps them with valueOf, which throws IllegalArgumentException for an
	 * unknown name; each constant carries the label shown in brackets.
	 */
	public static enum ExamQuestionType {
		SingleChoice("单选题"), MultiChoice("多选题"), UndefinedChoice("不定项"), TrueOrFalse(
				"判断题"), AskQuestion("问答题"), AskCalculation("计算题"),Material("材料"),A1(
						"A1型题"),A2("A2型题"),A3("A3型题"),A4("A4型题"),B1("B1型题"),A("A型题"),B("B型题"),B0("B0型题"),X("X型题"),C("C型题");

		private String chineseName;

		private ExamQuestionType(String chineseName) {
			this.chineseName = chineseName;
		}

		public String getChineseName() {
			return chineseName;
		}

		
	}

	public FragmentExamViewPager() {

	}

	/**
	 * Only stores references; nothing is built until the view lifecycle runs.
	 */
	public FragmentExamViewPager(Context context, QuestionsDataInfo info,
			Integer number, Integer sum) {
		this.context = context;
		this.info = info;
		this.number = number;
		this.sum = sum;
	}

	public static boolean isNextPage() {
		return isNextPage;
	}

	public static void setNextPage(boolean isNextPage) {
		FragmentExamViewPager.isNextPage = isNextPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh view is inflated on every call; the fields below point into it and are filled by
		// onActivityCreated.
		view = inflater.inflate(R.layout.viewpager_exam, container,
				false);
		
		// Option rows, and for material questions the crosshead and sub-question title, are
		// appended here in onActivityCreated.
		mLayoutGroup = (LinearLayout) view.findViewById(R.id.item_RadioGroup);
		tv_type = (TextView) view.findViewById(R.id.textView_QuestionsMain_vPager_examQuestionType);
		tv_number = (TextView) view.findViewById(R.id.textView_QuestionsMain_vPager_CompletedNumber);
		tv_sum = (TextView) view.findViewById(R.id.textView_QuestionsMain_vPager_CompletedSum);
		wv_title = (WebView) view.findViewById(R.id.webview_QuestionsMain_vPager_examQuestionTitle);
		// A transparent colour lets the layout background show behind the title.
		wv_title.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tv_number.setText(number.toString());// set 某道题
		tv_sum.setText("/" + sum.toString());// set 总共题目

		// Only the single-choice and multi-choice type lists below build option rows; AskQuestion,
		// AskCalculation, A3, A4, B1, B and C get none from this method.
		options = info.getOptions();

		/********* 材料题 TextView*********/
		if (info.getMaterialType().equals("")) {

			/*----可识别题型----*/
			tv_type.setText("["+ ExamQuestionType.valueOf(info.getExamQuestionType()).getChineseName()+"]");
			// Standalone question: its own title fills wv_title. In the material branch below,
			// wv_title holds the shared material instead, and the sub-question title goes into a
			// second WebView.
			QuestionsViewPagerWebView.initDatas(wv_title, info.getExamQuestionTitle(), "");
		} else {

			// 材料题
			QuestionsViewPagerWebView.initDatas(wv_title, info.getMaterial(), "");
			TextView tv_CrossheadType = new TextView(context);// 材料子项也配一个TextView
			tv_CrossheadType.setTextSize(16);
			tv_CrossheadType.setTextColor(getResources().getColor(R.color.blue));

			// A specific type in the material type labels the page, hides the crosshead and shows
			// a button that toggles the stem. Plain Material labels the page "[材料]" and lets the
			// crosshead show the sub-question's own type.
			if (!info.getMaterialType().equals(ExamQuestionType.Material.toString())) {
				tv_type.setText("["+ ExamQuestionType.valueOf(info.getMaterialType()).getChineseName()+"]");
				tv_CrossheadType.setVisibility(View.GONE);// 某些子项不用显示
				/*----材料小题显示隐藏按钮----*/
				isShow_bt = (Button) view.findViewById(R.id.button_QuestionsMain_isShow);
				isShow_bt.setVisibility(View.VISIBLE);
				isShow_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 内容隐藏
						// Looked up on each click, and hidden or shown together with wv_title.
						LinearLayout linelLayout = (LinearLayout) view.findViewById(R.id.layout_QuestionsMain_examQuestionTitle_line);
						if (isShow == -1) {// 显示
							wv_title.setVisibility(View.VISIBLE);//可见
							linelLayout.setVisibility(View.VISIBLE);//可见
							isShow_bt.setText("隐藏题干");
							isShow = 1;
						} else {// 隐藏
							wv_title.setVisibility(View.GONE);//不可见
							linelLayout.setVisibility(View.GONE);//不可见
							isShow_bt.setText("显示题干");
							isShow = -1;
						}
					}
				});
			} else {
				tv_type.setText("[材料]");
				tv_CrossheadType.setText("["+ ExamQuestionType.valueOf(info.getExamQuestionType()).getChineseName()+"]");//某些子项要用TextView显示它的题型（代表这道题是什么题）
			}

			// The crosshead and the sub-question title are added before the option rows built
			// below, so they appear above them.
			WebView webViewCrosshead = QuestionsViewPagerWebView.initwebWebViewOther(context, info.getExamQuestionTitle(), info.getImgUrl());
			mLayoutGroup.addView(tv_CrossheadType);
			mLayoutGroup.addView(webViewCrosshead);
		}

		/********* 单选题、判断题 *********/
		if ("SingleChoice".equals(info.getExamQuestionType())
				|| "TrueOrFalse".equals(info.getExamQuestionType())
				|| "A1".equals(info.getExamQuestionType())
				|| "A2".equals(info.getExamQuestionType())
				|| "A".equals(info.getExamQuestionType())
				|| "B0".equals(info.getExamQuestionType())) {

			// Filled after each row's listener is created; by the time any row is clicked they
			// hold every option, which the listener needs to clear the others.
			List<TextView> textViews = new ArrayList<TextView>();
			List<RadioButton> radioButtons = new ArrayList<RadioButton>();

			for (int i = 0; i < options.size(); i++) {
				// 按钮选中时的View 和 非选中时的View
				LinearLayout layout = QuestionsViewPagerControl.initLinearLayout(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final String option = options.get(i).getExamQuestionOptionName();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				FrameLayout optionsLayout = (FrameLayout) inflater.inflate(
						R.layout.view_radiobutton, null);
				final RadioButton radioButton = (RadioButton) optionsLayout
						.findViewById(R.id.questions_options_item_RadioButton);
				// Offset by position so each radio has a distinct id on the page, the first being
				// 10000; the same id is passed to initSelectRadioButton.
				radioButton.setId(i + 10000);
				final TextView tv_sequence = (TextView) optionsLayout
						.findViewById(R.id.questions_options_RadioButton_item_TextView);// RadioButton后面的文字
				tv_sequence.setText(option);

				// 对接后台数据处理，没有为null的情况。 以防万一
				if (options.get(i).getImgUrl() == null) {
					// Blanks are written back into the shared option objects, so initWebView never
					// receives null for these fields.
					options.get(i).setImgUrl("");
				}
				if (options.get(i).getExamQuestionOptionTitle() == null) {
					options.get(i).setExamQuestionOptionTitle("");
				}

				LinearLayout wvLyaout = QuestionsViewPagerControl.initLinearLayout(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final WebView wv_sequenceText = QuestionsViewPagerWebView.initWebView(context, "", options.get(i).getExamQuestionOptionTitle(), options.get(i).getImgUrl(), false);

				// 整个单选按钮
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Acts as a radio group across separate layouts: every radio is unchecked
						// and its label reset to blue before the clicked one is checked and turned
						// white.
						for (int j = 0; j < radioButtons.size(); j++) {
							radioButtons.get(j).setChecked(false);// 单选只能选中1个
							textViews.get(j).setTextColor(getResources().getColor(R.color.blue));// 设置字体颜色
						}

						//点击那个答案就选中那个
						radioButton.setChecked(true);
						tv_sequence.setTextColor(getResources().getColor(R.color.white));

						// The option's name, not its title, is stored as the answer; an empty name
						// stores null for this question id.
						String answer = option;
						if (answer == "") {// 非选中
							ExamActivity.questionsAnswerMap.put(info.getId(), null);
						} else {
							ExamActivity.questionsAnswerMap.put(info.getId(), answer);
						}

						// Only a pick made while the shared flag is set advances the pager; later
						// picks only change the stored answer.
						if (isNextPage()) {
							ExamActivity.NextPage();
							setNextPage(false);
						}
					}
				});

				// 判断此选取框是否选中
				QuestionsViewPagerControl.initSelectRadioButton( info.getId(), radioButton, tv_sequence, radioButton.getId());
				wvLyaout.addView(wv_sequenceText);
				layout.addView(optionsLayout);// 加入到答案布局中
				layout.addView(wvLyaout);
				mLayoutGroup.addView(layout);

				radioButtons.add(radioButton);// 保存
				textViews.add(tv_sequence);// 保存
			}
		} else if ("MultiChoice".equals(info.getExamQuestionType())
				|| "UndefinedChoice".equals(info.getExamQuestionType())
				|| "X".equals(info.getExamQuestionType())) {// 多选题
			/********* 多选题、不定项选择题 *********/
			List<TextView> textViews = new ArrayList<TextView>();
			// Position j in checkBoxs and answers is the same option, so the click handler can
			// rebuild the whole answer from every box.
			final List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
			final List<String> answers = new ArrayList<String>();

			for (int i = 0; i < options.size(); i++) {
				// 按钮选中时的View 和 非选中时的View
				LinearLayout layout = QuestionsViewPagerControl.initLinearLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final String option = options.get(i).getExamQuestionOptionName();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				FrameLayout optionsLayout = (FrameLayout) inflater.inflate(R.layout.view_checkbox, null);

				final CheckBox checkBox = (CheckBox) optionsLayout.findViewById(R.id.questions_options_item_CheckBox);
				// Multi-choice ids start at 1000, single-choice ids at 10000.
				checkBox.setId(i + 1000);
				final TextView tv_sequence = (TextView) optionsLayout
						.findViewById(R.id.questions_options_CheckBox_item_TextView);// checkBox后面的文字
				tv_sequence.setText(option);

				//设置webview
				if (options.get(i).getImgUrl() == null) {
					options.get(i).setImgUrl("");
				}

				if (options.get(i).getExamQuestionOptionTitle() == null) {
					options.get(i).setExamQuestionOptionTitle("");
				}// 对接后台数据处理，没有为null的情况
				
				WebView wv_sequenceText = QuestionsViewPagerWebView.initWebView(context, "", options.get(i).getExamQuestionOptionTitle(), options.get(i).getImgUrl(), false);

				// 整个多选按钮
				layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggles only this option; the others keep their state, and a
								// pick here never advances the page.
								if (!checkBox.isChecked()) {
									checkBox.setChecked(true);// 选中
									tv_sequence.setTextColor(getResources().getColor(R.color.white));// 设置字体颜色
								} else {
									checkBox.setChecked(false);// 不去选中
									tv_sequence.setTextColor(getResources().getColor(R.color.blue));// 设置字体颜色
								}

								// Concatenates checked option names in display order: with options
								// A to D and B and D checked, "BD" is stored. With none checked,
								// null is stored.
								String answer = "";

								for (int j = 0; j < checkBoxs.size(); j++) {
									if (checkBoxs.get(j).isChecked()) {
										answer = answer + answers.get(j);
									}
								}

								if (answer == "") {// 非选中
									ExamActivity.questionsAnswerMap.put(info.getId(), null);
								} else {
									ExamActivity.questionsAnswerMap.put(info.getId(), answer);
								}
							}
						});

				// 判断此选取框是否选中
				QuestionsViewPagerControl.initSelectCheckBox(info.getId(), checkBox, tv_sequence);

				layout.addView(optionsLayout);// 加入到答案布局中
				layout.addView(wv_sequenceText);//添加图片+文字
				mLayoutGroup.addView(layout);

				checkBoxs.add(checkBox);// 保存
				textViews.add(tv_sequence);// 保存
				answers.add(option);// 保存
			}
		} else if ("AskQuestion".equals(info.getExamQuestionType())) {
			/********* 问答题 *********/

		} else if ("AskCalculation".equals(info.getExamQuestionType())) {
			/********* 计算题 *********/

		} 
		
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();// 只释放view。此后，自动调用onCreateView
		Bundle bundle = new Bundle();
		bundle.putBooleanArray("daan", new boolean[] {});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public QuestionsDataInfo getInfo() {
		return info;
	}

	public void setInfo(QuestionsDataInfo info) {
		this.info = info;
	}
}
