/*
 * Groups the paper-level result with its per-knowledge-point breakdown for one grade report.
 */
package com.sydalor.data;

import java.util.List;

/**
 * 成绩报告数据（exam/getExamResultData.do 的 data）
 */
public class GradeData {
	private GradeDataPaper paper;
	private List<GradeDataKnowledges> knowledges;

	public GradeDataPaper getPaper() {
		return paper;
	}

	public List<GradeDataKnowledges> getKnowledges() {
		return knowledges;
	}
}
