/*
 * Product details attached to a question-bank list: id, description and price, all as text.
 */
package com.sydalor.data;

/**
 * 科目对应的产品（各练题列表的 edu，需购买时给出）
 */
public class QuestionBankEduData {
	private String id;// 产品ID
	private String mark;// 产品说明
	private String payMoney;// 价格

	public String getId() {
		return id;
	}

	public String getMark() {
		return mark;
	}

	public String getPayMoney() {
		return payMoney;
	}
}
