/*
 * Pairs a purchase code and its product with the predicted-paper list; when code is "1", edu
 * supplies the product to buy.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 考前押题（exam/getSubjectPayExamInfo.do 的 data）
 */
public class QuestionBankPayData {
	private String code;// "1" 需购买
	private QuestionBankEduData edu;
	private List<QuestionBankPayDataList> list;

	public String getCode() {
		return code;
	}

	public QuestionBankEduData getEdu() {
		return edu;
	}

	public List<QuestionBankPayDataList> getList() {
		return list;
	}
}
