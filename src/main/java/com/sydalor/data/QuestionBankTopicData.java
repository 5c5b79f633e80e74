/*
 * Real-exam reply: a purchase code, the product to buy and the paper list, laid out like the
 * predicted-paper and chapter replies.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 历年真题（exam/getSubjectRealExamInfo.do 的 data）
 */
public class QuestionBankTopicData {
	private String code;// "1" 需购买
	private QuestionBankEduData edu;
	private List<QuestionBankTopicDataInfo> list;

	public String getCode() {
		return code;
	}

	public QuestionBankEduData getEdu() {
		return edu;
	}

	public List<QuestionBankTopicDataInfo> getList() {
		return list;
	}
}
