/*
 * One real-exam paper; unlike the predicted-paper entries, its id is an int.
 */
package com.sydalor.data;

/**
 * 历年真题试卷
 */
public class QuestionBankTopicDataInfo {
	private int id;// 试卷ID
	private String paperTitle;

	public int getId() {
		return id;
	}

	public String getPaperTitle() {
		return paperTitle;
	}
}
