/*
 * Same shape as the real-exam and predicted-paper replies: a purchase code, its product, and here
 * a chapter list whose entries may nest sub-chapters.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 章节练习（common/GetSubjectUnderChapterInfo.do 的 data）
 */
public class QuestionBankSectionData {
	private String code;// "1" 需购买
	private QuestionBankEduData edu;
	private List<QuestionBankSectionDataList> list;

	public String getCode() {
		return code;
	}

	public QuestionBankEduData getEdu() {
		return edu;
	}

	public List<QuestionBankSectionDataList> getList() {
		return list;
	}
}
