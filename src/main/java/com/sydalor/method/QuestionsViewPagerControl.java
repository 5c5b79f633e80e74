/*
 * Static factories for the option rows of a question page. They build layouts, an option label in
 * blue at size 18, and a radio button for single choice or a check box for multiple choice, each
 * with a custom drawable. The two initSelect methods then restore an earlier answer from
 * ExamActivity.questionsAnswerMap, keyed by question id, by checking the control and turning the
 * label white. They never uncheck a control or reset the colour.
 */
package com.sydalor.method;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydalor.activity.ExamActivity;
import com.sydalor.categoryId_1.R;

/**
 * 对试卷中题目的显示类型进行动态控件的创建 多选和单选
 * 
 */
public class QuestionsViewPagerControl {

	// 初始化FrameLayout
	public static FrameLayout initFrameLayout(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return frameLayout;
	}

	// 初始化LineLayout
	public static LinearLayout initLinearLayout(Context context,
			int layoutWidth, int layoutHeight) {
		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth,
				layoutHeight));
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		return lineLayout;
	}

	// 初始化选项的TextView
	public static TextView initTextView(Context context,
			String questionsOption) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText(questionsOption);
		textView.setTextSize(18);
		textView.setTextColor(context.getResources().getColor(R.color.blue));
		return textView;
	}

	// 初始化题目的答案 RadioButton
	public static RadioButton initRadioButton(Context context) {
		RadioButton selectRadioButton = new RadioButton(context);
		selectRadioButton.setButtonDrawable(R.drawable.radiobutton);
		selectRadioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not clickable, so a tap on the button does not toggle it; its checked state is set from
		// code.
		selectRadioButton.setClickable(false);
		return selectRadioButton;
	}

	// 初始化题目的答案 CheckBox
	public static CheckBox initCheckBox(Context context) {
		CheckBox selectCheckBox = new CheckBox(context);
		selectCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		selectCheckBox.setButtonDrawable(R.drawable.checkbox);
		selectCheckBox.setClickable(false);
		return selectCheckBox;
	}

	// 显示当前题目选中的答案情况
	public static void initSelectCheckBox(String questionId,
			CheckBox questionsBox, TextView questionsText) {

		// A null or empty entry means the question has no stored answer and nothing changes.
		String clickAnswerString = ExamActivity.questionsAnswerMap
				.get(questionId);
		if (clickAnswerString != null && !clickAnswerString.equals("")) {
			// 答题卡传过来的答案情况
			String textStringA = questionsText.getText().toString();
			// Containment test: a stored ACD checks options A, C and D and leaves B alone; an
			// empty label matches any non-empty answer.
			if (clickAnswerString.indexOf(textStringA) >= 0) {
				questionsBox.setChecked(true);
				questionsText.setTextColor(Color.WHITE);
			}
		}
	}

	// 显示当前题目选中的答案情况
	public static void initSelectRadioButton(String questionId,
			RadioButton questionsRadio, TextView questionsText, int clickId) {
		String clickAnswerString = ExamActivity.questionsAnswerMap
				.get(questionId);
		// Needs an exact text match and clickId equal to this button's id: a stored B checks the B
		// option only when clickId is that button's id.
		if (clickAnswerString != null && !clickAnswerString.equals("")
				&& questionsText.getText().toString()
						.equals(clickAnswerString)
				&& clickId == questionsRadio.getId()) {
			questionsRadio.setChecked(true);
			questionsText.setTextColor(Color.WHITE);
		}
	}
}
