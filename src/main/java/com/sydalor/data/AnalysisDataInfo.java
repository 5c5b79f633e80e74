/*
 * Carries one question for the analysis screen: the question text and image, optional material,
 * the correct and the user's answers, the option list and the explanation. Every value, including
 * the error rate, is held as a String, so callers that need numbers must parse them.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 一道题的解析：题目、正确答案、用户答案（result 为 Right/Error/Unfinished）、选项、解析、错误率
 */
public class AnalysisDataInfo {
	private String examQuestionId;
	private String markId;
	private String result;
	private String knowledge;
	private String examQuestionType;
	private String examQuestionTitle;
	private String imgUrl;
	private String materialType;
	private String material;
	private String answer;
	private String customerAnswer;
	/**
	 * The question's options, one AnalysisDataVos each.
	 */
	private List<AnalysisDataVos> vos;
	private String analysis;
	private String analysisImg;
	private String errorRate;

	public String getExamQuestionId() {
		return examQuestionId;
	}

	public String getMarkId() {
		return markId;
	}

	public String getResult() {
		return result;
	}

	public String getKnowledge() {
		return knowledge;
	}

	public String getExamQuestionType() {
		return examQuestionType;
	}

	public String getExamQuestionTitle() {
		return examQuestionTitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMaterialType() {
		return materialType;
	}

	public String getMaterial() {
		return material;
	}

	public String getAnswer() {
		return answer;
	}

	public String getCustomerAnswer() {
		return customerAnswer;
	}

	public List<AnalysisDataVos> getVos() {
		return vos;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getAnalysisImg() {
		return analysisImg;
	}

	public String getErrorRate() {
		return errorRate;
	}
}
