/*
 * Renders one page of a question analysis: the position counter, the question or its shared
 * material, the correct and user answers, the options and the explanation. onCreateView inflates
 * the layout, then initViews binds the widgets before initDatas fills them, so that order must
 * hold. initDatas reads number, sum, info and context, which only the four-argument constructor
 * sets; info can also be replaced through setInfo. Short-answer questions ("AskQuestion") hide the
 * answer rows and show the reference answer in a web view. Other types show the material, the
 * user's answer in red or green, and the option list.
 */
package com.sydalor.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.AnalysisDataInfo;
import com.sydalor.data.AnalysisDataVos;
import com.sydalor.method.QuestionsViewPagerWebView;

import java.util.List;

public class FragmentAnalysisViewPager extends Fragment{
	private View view;
	private TextView tv_Answer, tv_CustomerAnswer, tv_CompletedSum,
			tv_CurrentNumber,tv_ExamQuestionType, tv_Knowledge, tv_Statistics;
	private WebView wv_ExamQuestionTitle, wv_AskQuestion, wv_Analysis;
	/**
	 * number is shown as the current position and sum after a slash, so 3 and 20 display as "3"
	 * and "/20".
	 */
	private Integer number, sum;
	private Context context;
	private AnalysisDataInfo info;
	private ViewGroup viewGroupAnswer;
	private List<AnalysisDataVos> vos;
	public FragmentAnalysisViewPager() {
	}

	/**
	 * Stores the page data that initDatas later reads; the no-argument constructor leaves all of
	 * it null.
	 */
	public FragmentAnalysisViewPager(Context context, AnalysisDataInfo info,
			Integer number, Integer sum) {
		this.context = context;
		this.info = info;
		this.number = number;
		this.sum = sum;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to its
		// container.
		view = inflater.inflate(R.layout.viewpager_analysis, container, false);
		initViews();
		initDatas();
		return view;
	}

	public void initViews() {
		tv_ExamQuestionType = (TextView) view
				.findViewById(R.id.textView_analysis_vPager_examQuestionType);
		tv_CurrentNumber = (TextView) view
				.findViewById(R.id.textView_analysis_vPager_currentNumber);
		tv_CompletedSum = (TextView) view
				.findViewById(R.id.textView_analysis_vPager_CompletedSum);
		wv_ExamQuestionTitle = (WebView) view
				.findViewById(R.id.WebView_analysis_vPager_examQuestionTitle);
		tv_Answer = (TextView) view
				.findViewById(R.id.textview_analysis_answer);
		tv_CustomerAnswer = (TextView) view
				.findViewById(R.id.textview_analysis_customer_answer);
		wv_AskQuestion = (WebView) view
				.findViewById(R.id.WebView_analysis_vPager_AskQuestion);
		wv_Analysis = (WebView) view
				.findViewById(R.id.WebView_analysis_analysis);
		tv_Knowledge = (TextView) view
				.findViewById(R.id.textView_analysis_knowledge);
		tv_Statistics = (TextView) view
				.findViewById(R.id.textView_analysis_statistics);
		// A transparent colour lets the layout background show behind the HTML.
		wv_ExamQuestionTitle.setBackgroundColor(Color.TRANSPARENT);
		wv_AskQuestion.setBackgroundColor(Color.TRANSPARENT);
		wv_Analysis.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Fills the views bound by initViews, so it must run after initViews on the inflated view.
	 */
	public void initDatas() {
		tv_CurrentNumber.setText(number.toString());
		tv_CompletedSum.setText("/" + sum.toString());
		// Short-answer branch: there are no options or user answer to grade, so those rows and the
		// divider are hidden.
		if (info.getExamQuestionType().equals("AskQuestion")) {// 简答
		
			QuestionsViewPagerWebView.initDatas(wv_ExamQuestionTitle,
					info.getExamQuestionTitle(), info.getImgUrl());
			tv_ExamQuestionType
					.setText("["
							+ FragmentExamViewPager.ExamQuestionType.valueOf(info.getExamQuestionType())
									.getChineseName() + "]");
			tv_Answer.setVisibility(View.GONE);
			tv_CustomerAnswer.setVisibility(View.GONE);
			LinearLayout lineLayout = (LinearLayout) view
					.findViewById(R.id.layout_analysis_line);
			lineLayout.setVisibility(View.GONE);
			LinearLayout answerlLayout = (LinearLayout) view
					.findViewById(R.id.layout_analysis_AskQuestion);

			// The reference answer is rendered as HTML in its own web view and passes no image.
			QuestionsViewPagerWebView.initDatas(wv_AskQuestion,
					info.getAnswer(), "");

			answerlLayout.setVisibility(View.VISIBLE);
		} else {

			// Dynamically created views for the crosshead, question title and options are appended
			// to this group in order.
			viewGroupAnswer =(ViewGroup) view
					.findViewById(R.id.layout_analysis_answer);

			// A non-empty material type means the question belongs to a material: the material
			// goes in the top web view and the question title moves into a web view added under
			// it.
			if (!info.getMaterialType().equals("")) {
				QuestionsViewPagerWebView.initDatas(wv_ExamQuestionTitle,
						info.getMaterial(), "");
				TextView tv_CrossheadType = new TextView(context);
				tv_CrossheadType.setTextSize(16);
				tv_CrossheadType.setTextColor(getResources().getColor(R.color.text));
				viewGroupAnswer.addView(tv_CrossheadType);

				WebView webViewCrosshead = QuestionsViewPagerWebView
						.initwebWebViewOther(context, info.getExamQuestionTitle(),
								info.getImgUrl());

				viewGroupAnswer.addView(webViewCrosshead);

				// For material type "Material" the header reads [材料] and the crosshead shows the
				// question type; for any other material type the header shows that type's name and
				// the crosshead is hidden.
				if (!info.getMaterialType().equals("Material")) {

					tv_ExamQuestionType
							.setText("["
									+ FragmentExamViewPager.ExamQuestionType.valueOf(
											info.getMaterialType())
											.getChineseName() + "]");
					tv_CrossheadType.setVisibility(View.GONE);
				} else {
					tv_ExamQuestionType.setText("[材料]");
					tv_CrossheadType
							.setText("["
									+ FragmentExamViewPager.ExamQuestionType.valueOf(
											info.getExamQuestionType())
											.getChineseName() + "]");
				}
			}else{
				QuestionsViewPagerWebView.initDatas(wv_ExamQuestionTitle,
						info.getExamQuestionTitle(), info.getImgUrl());
				tv_ExamQuestionType
				.setText("["
						+ FragmentExamViewPager.ExamQuestionType.valueOf(info.getExamQuestionType())
								.getChineseName() + "]");
			}
			tv_Answer.setText("正确答案：" + info.getAnswer());

			// "Unfinished" shows an empty answer in red, any result other than "Right" shows the
			// answer in red, and only "Right" shows it in green.
			if (info.getResult().equals("Unfinished")) {
				tv_CustomerAnswer.setText("您的答案：空");
				tv_CustomerAnswer.setTextColor(getResources().getColor(
						R.color.red));
			} else if (!info.getResult().equals("Right")) {
				tv_CustomerAnswer.setText("您的答案："
						+ info.getCustomerAnswer());
				tv_CustomerAnswer.setTextColor(getResources().getColor(
						R.color.red));
			} else {
				tv_CustomerAnswer.setText("您的答案："
						+ info.getCustomerAnswer());
				tv_CustomerAnswer.setTextColor(getResources().getColor(
						R.color.green));
			}
			vos = info.getVos();
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metric);

		
			// Questions of type "B0" get no option list.
			if (!("B0").equals(info.getExamQuestionType())) {

				for (int i = 0; i < vos.size(); i++) {
					// Null option titles and image URLs are replaced with "" on the shared option
					// objects before rendering.
					if (vos.get(i).getExamQuestionOptionTitle() == null) {
						vos.get(i).setExamQuestionOptionTitle("");
					}
					if (vos.get(i).getOptionImgUrl() == null) {
						vos.get(i).setOptionImgUrl("");
					}
					WebView wv_answer=QuestionsViewPagerWebView.initWebView(context, vos.get(i).getExamQuestionOptionName(), vos.get(i).getExamQuestionOptionTitle(), vos.get(i).getOptionImgUrl(), true);
					viewGroupAnswer.addView(wv_answer);
				}
				
			}
		}
		// The explanation, knowledge point and error rate are filled for every question type.
		QuestionsViewPagerWebView.initDatas(wv_Analysis, info.getAnalysis(),
				info.getAnalysisImg());
		tv_Knowledge.setText(info.getKnowledge());
		// An error rate of 35 is displayed as "平均错误率35%".
		tv_Statistics.setText("平均错误率" + info.getErrorRate() + "%");
	}

	public AnalysisDataInfo getInfo() {
		return info;
	}

	public void setInfo(AnalysisDataInfo info) {
		this.info = info;
	}
}
