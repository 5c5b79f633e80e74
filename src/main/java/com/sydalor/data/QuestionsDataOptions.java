/*
 * One selectable option, holding its name, its text and an image URL.
 */
package com.sydalor.data;

/**
 * 试题的一个选项
 */
public class QuestionsDataOptions {
	private String examQuestionOptionName;
	private String examQuestionOptionTitle;
	private String imgUrl;

	public String getExamQuestionOptionName() {
		return examQuestionOptionName;
	}

	public String getExamQuestionOptionTitle() {
		return examQuestionOptionTitle;
	}

	/**
	 * The text and the image URL can be replaced after loading; the name cannot, since it has no
	 * setter.
	 */
	public void setExamQuestionOptionTitle(String examQuestionOptionTitle) {
		this.examQuestionOptionTitle = examQuestionOptionTitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
