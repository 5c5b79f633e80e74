/*
 * Keeps the question-type entries as string maps in the order received, so index 0 holds the
 * all-types entry.
 */
package com.sydalor.data;

import java.util.List;
import java.util.Map;

/**
 * 智能组卷的题型（exam/ExamQuestionType.do），第一项是 {"all":"全部"}
 */
public class QuestionBankScrollData {
	private List<Map<String, String>> data;

	public List<Map<String, String>> getData() {
		return data;
	}
}
