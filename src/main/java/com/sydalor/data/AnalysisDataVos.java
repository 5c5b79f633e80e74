/*
 * Holds one answer option for the analysis view: its name, its text and an optional image URL.
 */
package com.sydalor.data;

/**
 * 解析中的一个选项
 */
public class AnalysisDataVos {
	private String examQuestionOptionName;
	private String examQuestionOptionTitle;
	private String optionImgUrl;

	public String getExamQuestionOptionName() {
		return examQuestionOptionName;
	}

	public String getExamQuestionOptionTitle() {
		return examQuestionOptionTitle;
	}

	/**
	 * Only the text and the image URL have setters, so they can be replaced after loading while
	 * the name stays fixed.
	 */
	public void setExamQuestionOptionTitle(String examQuestionOptionTitle) {
		this.examQuestionOptionTitle = examQuestionOptionTitle;
	}

	public String getOptionImgUrl() {
		return optionImgUrl;
	}

	public void setOptionImgUrl(String optionImgUrl) {
		this.optionImgUrl = optionImgUrl;
	}
}
