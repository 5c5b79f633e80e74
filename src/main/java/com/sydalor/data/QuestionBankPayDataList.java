/*
 * One predicted-paper entry: id, title and a flag kept as raw text.
 */
package com.sydalor.data;

/**
 * 考前押题试卷
 */
public class QuestionBankPayDataList {
	private String id;// 试卷ID
	private String paperTitle;
	private String flag;

	public String getId() {
		return id;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public String getFlag() {
		return flag;
	}
}
