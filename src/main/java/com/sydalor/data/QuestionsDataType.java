/*
 * Pairs a question-type key with its display name as two private strings.
 */
package com.sydalor.data;

/**
 * 题型条目：题型标识及其名称
 */
public class QuestionsDataType {
	private String examQuestionType;
	private String name;
}
