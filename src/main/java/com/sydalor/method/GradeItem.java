/*
 * A compound row view that inflates its own layout into itself and exposes setters for the title
 * text and the right/total text.
 */
package com.sydalor.method;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;

/**
 * 成绩报告中的一行：知识点名称和 答对数/总数
 */
public class GradeItem extends LinearLayout {

	private TextView tv_title, tv_details;

	public GradeItem(Context context) {
		super(context);
		// With attachToRoot true the inflated children go inside this LinearLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.grade_item, this, true);
		tv_title = (TextView) findViewById(R.id.textView_grade_item_title);
		tv_details = (TextView) findViewById(R.id.textView_grade_item_details);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setDetails(String right, String total) {
		// E.g. right "3" and total "5" show as 3/5; a null argument prints as "null".
		tv_details.setText(right + "/" + total);
	}
}
