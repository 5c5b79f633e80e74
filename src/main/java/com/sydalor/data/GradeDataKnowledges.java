/*
 * One knowledge point with its right and total counts, both kept as text rather than numbers.
 */
package com.sydalor.data;

/**
 * 成绩报告中每个知识点的答对数/总数
 */
public class GradeDataKnowledges {
	private String knowledge;
	private String rightNum;
	private String totalNum;

	public String getKnowledge() {
		return knowledge;
	}

	public String getRightNum() {
		return rightNum;
	}

	public String getTotalNum() {
		return totalNum;
	}
}
