/*
 * Reuses ExamErrorActivity and overrides only the type value, the title and the empty-state text.
 */
package com.sydalor.activity;

/**
 * 我的收藏：与我的错题相同，只是类型为 mark
 */
public class FavorityActivity extends ExamErrorActivity {

	@Override
	protected String getType() {
		return "mark";
	}

	@Override
	protected String getTitleText() {
		return "我的收藏";
	}

	@Override
	protected String getEmptyText() {
		return "暂无收藏";
	}
}
