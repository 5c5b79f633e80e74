/*
 * One question as served for answering: id, type, title, optional material and image, and its
 * options. Unlike AnalysisDataInfo, it carries no answers, result or explanation.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 试卷中的一道题（exam/getExamQuestions.do 的 data 列表项）
 */
public class QuestionsDataInfo {
	private String id;
	private List<QuestionsDataOptions> options;
	private String materialType;
	private String examQuestionType;
	private String examQuestionTitle;
	private String material;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public List<QuestionsDataOptions> getOptions() {
		return options;
	}

	public String getMaterialType() {
		return materialType;
	}

	public String getExamQuestionType() {
		return examQuestionType;
	}

	public String getExamQuestionTitle() {
		return examQuestionTitle;
	}

	public String getMaterial() {
		return material;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
